/*
 * Tests PermissionActivity opened through /bind_permission. setUp turns on Bluetooth, the GPS
 * provider and fine location, and each test switches off what it needs. The first test reads the
 * checklist dialog's rows while the permission is granted and Bluetooth enabled through the system
 * request. The second starts a scan, advertises three speakers, and expects only SN9002 to be
 * linked and handed to WifiListActivity. The third lets a minute pass with nothing found.
 */
package com.dalnetra.module_bind.ui;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_base.dialog.NoBleDialog;
import com.dalnetra.module_bind.Bind;
import com.dalnetra.module_bind.ble2.BleConnectionHelper;
import com.example.module_bind.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.Speaker;

/** Getting ready to bind (/bind_permission): the checklist of what is off, and the scan that finds a speaker to set up. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() {
        Bind.bluetoothOn();
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    }

    /** The checklist's rows, "name state" each. */
    private static String rows(Dialog checklist) {
        // skip(0) runs the main looper's pending work without moving time, so the RecyclerView has
        // bound its rows before they are read.
        Bind.skip(0);
        RecyclerView list = checklist.findViewById(R.id.recycleview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are joined with '|' in child order, so the expected strings also fix the order
            // of the checklist.
            s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tv_title)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.tv_open)).getText());
        }
        return s.toString();
    }

    @Test
    public void whatIsOffShowsInTheChecklistUntilItIsOn() {
        // Bluetooth off and the permission denied, with location services left on, give the mix of
        // states the first expected string shows.
        shadowOf(bluetooth).setEnabled(false);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        PermissionActivity screen = Bind.open("/bind_permission", null);
        Dialog checklist = ShadowDialog.getLatestDialog();
        assertEquals("蓝牙 打开|位置权限 打开|位置服务 已打开", rows(checklist));

        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request itself. The test grants the permission and calls
        // onRequestPermissionsResult with the request code the screen used.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("蓝牙 打开|位置权限 已打开|位置服务 已打开", rows(checklist));

        ((RecyclerView) checklist.findViewById(R.id.recycleview)).getChildAt(0).findViewById(R.id.tv_open).performClick();
        // The Bluetooth row's button starts the system enable request for a result. The test
        // switches Bluetooth on and returns RESULT_OK through receiveResult.
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        // Once every item is on, the checklist closes while the screen stays open.
        assertFalse(checklist.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void speakersAreProbedOneByOneAndTheFirstReadyOneGoesOnToTheWifiList() {
        PermissionActivity screen = Bind.open("/bind_permission", null);
        // frame_add starts the scan, so the speakers advertise only after it.
        screen.findViewById(R.id.frame_add).performClick();
        Speaker other = new Speaker("00:11:22:33:44:03", "SN9003", true, "Home", "secret");
        // other is built like SN9002 but renamed Headphones. Together with the speaker built with
        // false, the assertions require both to be passed over in favour of SN9002.
        shadowOf(other.device).setName("Headphones");
        other.advertise();
        new Speaker("00:11:22:33:44:01", "SN9001", false, "Home", "secret").advertise();
        Speaker ready = new Speaker("00:11:22:33:44:02", "SN9002", true, "Home", "secret").advertise();

        Intent[] next = new Intent[1];
        Bind.until(() -> (next[0] = Bind.next()) != null);
        assertEquals(WifiListActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(ready.device.getAddress(), next[0].getStringExtra("address"));
        // The probe's link stays open on the shared helper once WifiListActivity is started.
        assertTrue(BleConnectionHelper.getInstance().getConnected());
    }

    @Test
    public void noSpeakerFoundInAMinuteShowsTheNoDeviceDialog() {
        PermissionActivity screen = Bind.open("/bind_permission", null);
        screen.findViewById(R.id.frame_add).performClick();
        // The add button hides while the scan runs, and must be visible again once the no-device
        // dialog shows.
        assertEquals(View.GONE, screen.findViewById(R.id.frame_add).getVisibility());
        // The full minute is skipped in one step. until then keeps the clocks moving until the
        // dialog is showing.
        Bind.skip(60_000);
        Bind.until(() -> ShadowDialog.getLatestDialog() instanceof NoBleDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_add).getVisibility());
    }
}
