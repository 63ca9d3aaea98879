/*
 * Tests APBindActivity's bind through the speaker's hotspot. setUp clears stored data, resets
 * StandIn for the phone and stores a sign-in token before building the screen. joined plays the
 * phone's Wi-Fi: it waits for the app to enable a newer network, reports the phone connected to
 * it, and sets the DHCP gateway to standin.address. The tests expect the hotspot and then the home
 * Wi-Fi before MainActivity opens, a fail toast when the gateway moves away, and messages for a
 * failed network add or auth code.
 */
package com.dalnetra.module_bind_ap.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_bind_ap.R;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import standin.StandIn;

/** Binding through the speaker's hotspot: the test plays the Wi-Fi radio, the speaker is the stand-in's (gateway:8080). */
@RunWith(RobolectricTestRunner.class)
public class APBindActivityTest {
    private static final String PHONE = "13800000003";
    private final ShadowWifiManager wifi = shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class));
    private APBindActivity activity;

    @Before
    public void setUp() {
        // Clearing first keeps an earlier test's token or device from being read. The token must
        // be stored before the activity is built.
        SPUtils.clearData();
        StandIn.reset(PHONE);
        SPUtils.putData("token", StandIn.signIn(PHONE));
        activity = Robolectric.buildActivity(APBindActivity.class).setup().get();
    }

    /** Waits until the app enables a network other than the last one, and puts the phone on it, with the stand-ins' address as the DHCP gateway. */
    private String joined(int last) throws Exception {
        // Network ids are compared with the last one seen, so the second call waits for the home
        // network rather than returning the hotspot again. Passing -1 accepts any first network.
        Async.until(() -> wifi.getLastEnabledNetwork() != null && wifi.getLastEnabledNetwork().first > last);
        // WifiConfiguration keeps SSIDs in double quotes, and they are stripped here to compare
        // with plain names.
        String ssid = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID.replace("\"", "");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo.gateway packs IPv4 in little-endian order, so the address bytes are read
        // little-endian and the first octet lands in the lowest byte.
        dhcp.gateway = ByteBuffer.wrap(InetAddress.getByName(System.getProperty("standin.address")).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        wifi.setDhcpInfo(dhcp);
        // The CONNECTED Wi-Fi broadcast is sent last, after the connection info and gateway are in
        // place, so the app reads the new values when it reacts.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        return ssid;
    }

    @Test
    public void theSpeakerTakesWifiAndCodeThenMainOpens() throws Exception {
        activity.findViewById(R.id.bind).performClick();
        // The order is fixed: the hotspot LA_001 must be joined first, then the home network
        // 示例wifi.
        assertEquals("LA_001", joined(-1));
        assertEquals("示例wifi", joined(0));
        Intent[] next = new Intent[1];
        Async.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.dalnetra.module_main.ui.MainActivity", next[0].getComponent().getClassName());
    }

    @Test
    public void aSpeakerThatRefusesTheAppShowsTheFailure() throws Exception {
        activity.findViewById(R.id.bind).performClick();
        joined(-1);
        DhcpInfo away = new DhcpInfo();
        // Once the hotspot is joined, the gateway is moved to another loopback address away from
        // standin.address. The fail toast is then expected.
        away.gateway = ByteBuffer.wrap(InetAddress.getByName("127.255.255.254").getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        wifi.setDhcpInfo(away);
        Async.until(() -> "fail".equals(Toasts.latest()));
    }

    @Test
    public void aFailedHotspotJoinOrAuthCodeShowsItsMessage() {
        // Adding the hotspot's network configuration is made to fail, which must produce the fail
        // toast.
        wifi.setAddNetworkFailure();
        activity.findViewById(R.id.bind).performClick();
        Async.until(() -> "fail".equals(Toasts.latest()));

        // A fresh reset between the two presses comes before the auth code failure this second
        // case expects.
        StandIn.reset(PHONE);
        activity.findViewById(R.id.bind).performClick();
        Async.until(() -> "获取authCode失败".equals(Toasts.latest()));
    }
}
