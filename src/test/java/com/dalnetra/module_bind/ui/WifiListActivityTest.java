/*
 * Tests WifiListActivity opened through /wifi_list with a speaker address. The test feeds four
 * scan results to the WifiManager shadow and sends SCAN_RESULTS_AVAILABLE_ACTION. It then checks
 * the rows, enters the password of a secured row, and expects BleActivity with address, ssid and
 * psw. A second test drives WifiDialog alone, checking that a title set before show reaches the
 * ensure callback.
 */
package com.dalnetra.module_bind.ui;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_bind.Bind;
import com.dalnetra.module_bind.ui.dialog.WifiDialog;
import com.example.module_bind.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking the home Wi-Fi (/wifi_list): 2.4 GHz networks, one row a name, and the password for a secured one. */
@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ScanResult's fields are public, so the capabilities string, the level in dBm and the
     * frequency in MHz are set directly.
     */
    private static ScanResult network(String ssid, String capabilities, int level, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = capabilities;
        r.level = level;
        r.frequency = frequency;
        return r;
    }

    @Test
    public void aSecuredNetworkTakesItsPasswordAndGoesOnToTheBind() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        Bundle speaker = new Bundle();
        speaker.putString("address", "00:11:22:33:44:02");
        WifiListActivity screen = Bind.open("/wifi_list", speaker);
        // Fast is on 5180 MHz, and Home appears twice on 2.4 GHz, at -70 and at -40 dBm. Two rows
        // are expected, Home then Cafe, so Fast and one Home are dropped.
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                network("Home", "[WPA2-PSK-CCMP][ESS]", -70, 2437), network("Fast", "[WPA2-PSK-CCMP][ESS]", -30, 5180),
                network("Cafe", "[ESS]", -60, 2462), network("Home", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // skip(0) runs the delivered broadcast and the list update queued on the main looper
        // before the rows are read.
        Bind.skip(0);

        RecyclerView list = screen.findViewById(R.id.recycleview);
        assertEquals(2, list.getChildCount());
        View home = list.getChildAt(0), cafe = list.getChildAt(1);
        assertEquals("Home", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        // Each row's tag holds its ScanResult. Its level shows which duplicate Home was kept: the
        // stronger one at -40.
        assertEquals(-40, ((ScanResult) home.getTag()).level);
        // Cafe's capabilities, '[ESS]', carry no security flag, so its lock icon is hidden.
        assertEquals(View.GONE, cafe.findViewById(R.id.iv_secrity).getVisibility());

        home.performClick();
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.ed_psw);
        View ensure = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure);
        // Typing and then clearing checks that the ensure button follows the text as it changes,
        // not only its state on opening.
        password.setText("x");
        password.setText("");
        assertFalse(ensure.isEnabled());
        password.setText("secret");
        ensure.performClick();

        // BleActivity receives the address from this screen's extras together with the chosen
        // network and password, and the list screen finishes.
        Intent ble = Bind.next();
        assertEquals(BleActivity.class.getName(), ble.getComponent().getClassName());
        assertEquals("00:11:22:33:44:02", ble.getStringExtra("address"));
        assertEquals("Home", ble.getStringExtra("ssid"));
        assertEquals("secret", ble.getStringExtra("psw"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePasswordDialogTakesItsNetworkNameBeforeItShows() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        WifiDialog dialog = new WifiDialog(Bind.open("/wifi_list", new Bundle()));
        String[] ensured = new String[1];
        dialog.setOnDialogClick((ssid, psw) -> ensured[0] = ssid + "/" + psw);
        // setTitle and clearPsw come before show. The callback must still report Home as the ssid
        // once the dialog is showing.
        dialog.setTitle("Home");
        dialog.clearPsw();
        dialog.show();
        ((EditText) dialog.findViewById(R.id.ed_psw)).setText("secret");
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertEquals("Home/secret", ensured[0]);
    }
}
