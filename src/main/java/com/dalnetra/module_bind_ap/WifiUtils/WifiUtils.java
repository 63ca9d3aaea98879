/*
 * Used in builder style: withContext, then connectWith, optionally setTimeout and
 * onConnectionResult, then start. start arms a failure timeout on the main handler. It then either
 * goes straight to onWifiEnabled or registers a WifiStateReceiver, given this object as its
 * WifiStateCallback, and switches Wi-Fi on. onWifiEnabled adds and enables the network and swaps
 * in a receiver for network-state broadcasts. report is the single exit: the first success or
 * failure cancels the timeout, unregisters the receiver and drops the listener, so later events
 * change nothing.
 */
package com.dalnetra.module_bind_ap.WifiUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dalnetra.module_bind_ap.WifiUtils.wifiConnect.ConnectionSuccessListener;
import com.dalnetra.module_bind_ap.WifiUtils.wifiConnect.WifiConnectionCallback;
import com.dalnetra.module_bind_ap.WifiUtils.wifiState.WifiStateCallback;
import com.dalnetra.module_bind_ap.WifiUtils.wifiState.WifiStateReceiver;

/**
 * Joins one Wi-Fi network through WifiManager: turns Wi-Fi on if it is off, adds the network (open
 * when the password is empty, else WPA) and enables it, then reports once, on the main thread,
 * whether the phone got onto that SSID before the timeout.
 */
public final class WifiUtils implements WifiStateCallback, WifiConnectionCallback {
    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ssid;
    private String password;
    /**
     * The timeout is in milliseconds, so 30 seconds unless setTimeout is called.
     */
    private long timeout = 30000;
    private ConnectionSuccessListener listener;
    private BroadcastReceiver receiver;

    private WifiUtils(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(@NonNull Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils connectWith(@NonNull String ssid, @NonNull String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        timeout = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // The timer is armed first so that it also covers the time Wi-Fi takes to switch on.
        handler.postDelayed(this::errorConnect, timeout);
        if (wifiManager.isWifiEnabled()) {
            onWifiEnabled();
        } else {
            listen(new WifiStateReceiver(this), WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void onWifiEnabled() {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID in double quotes, so Home becomes "Home".
        // WifiInfo.getSSID reports a UTF-8 SSID in the same quoted form, which the check below
        // compares against.
        config.SSID = "\"" + ssid + "\"";
        if (password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // A quoted preSharedKey is read as a WPA passphrase rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
        }
        int id = wifiManager.addNetwork(config);
        // -1 means the system refused the network, so failure is reported at once.
        if (id == -1) {
            errorConnect();
            return;
        }
        // This receiver replaces the WifiStateReceiver registered in start.
        listen(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Broadcasts about other networks, or states short of connected, are ignored. Only
                // a connection to this exact quoted SSID counts.
                if (info != null && info.isConnected() && config.SSID.equals(wifiManager.getConnectionInfo().getSSID())) {
                    successfulConnect();
                }
            }
        }, WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // If enabling is accepted, the result waits for the broadcast above or for the timeout.
        if (!wifiManager.enableNetwork(id, true)) errorConnect();
    }

    private void listen(BroadcastReceiver r, String action) {
        stopListening();
        receiver = r;
        context.registerReceiver(r, new IntentFilter(action));
    }

    private void stopListening() {
        // The null check lets report run when nothing is registered.
        if (receiver != null) context.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void successfulConnect() {
        report(true);
    }

    @Override
    public void errorConnect() {
        report(false);
    }

    private void report(boolean success) {
        // The first report nulls the listener, so any later success, error or timeout returns
        // here.
        if (listener == null) return;
        // A null token removes every pending callback on this handler, which here is the timeout.
        handler.removeCallbacksAndMessages(null);
        stopListening();
        listener.isSuccessful(success);
        listener = null;
    }
}
