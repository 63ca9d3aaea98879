/*
 * Broadcast receiver that reads the Wi-Fi state extra from each intent and calls the supplied
 * callback only when that state is ENABLED; the disabling, disabled, enabling and unknown states
 * are ignored.
 */
package com.dalnetra.module_bind_ap.WifiUtils.wifiState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

public final class WifiStateReceiver extends BroadcastReceiver {

    @NonNull
    private final WifiStateCallback wifiStateCallback;

    public WifiStateReceiver(@NonNull final WifiStateCallback wifiStateCallback) {

        this.wifiStateCallback = wifiStateCallback;
    }

    @Override
    public void onReceive(final Context context, @NonNull final Intent intent) {

        // A missing extra defaults to DISABLING, so the early return below drops intents that
        // carry no state.
        final int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_DISABLING);
        if (extraWifiState == WifiManager.WIFI_STATE_DISABLING)
            return;

        switch (extraWifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_ENABLING:
                return;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiStateCallback.onWifiEnabled();
                return;
            default:
        }
    }
}
