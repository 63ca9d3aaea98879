/*
 * Runs ConnectActivity together with BleService. connect opens /connect with a Speaker's device,
 * the client id and the Wi-Fi. The local until hands every service intent the screen has started
 * to one lazily built BleService before it checks its condition. The tests cover the full bind to
 * MainActivity with device_id saved, and failures from an unreachable speaker or an empty device
 * id, with retry into BindActivity. They also cover a relink that must not read the device id
 * again, and a destroyed service that must stop its scan, its link threads and its broadcasts.
 */
package com.dalnetra.module_bind.ui;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_bind.Bind;
import com.dalnetra.module_bind.ble.BleService;
import com.dalnetra.testing.Toasts;
import com.dalnetra.testing.SignedIn;
import com.example.module_bind.R;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import standin.Speaker;

/** The older bind (/connect) through BleService's intents: device id, setup, the backend's confirmation; its failure view and retry. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the first started-service intent and kept for the rest of the test. Every later
     * intent reaches the same instance, as it would a running service.
     */
    private BleService service;

    @Before
    public void setUp() {
        SignedIn.as("13800000001", -1);
        Bind.bluetoothOn();
    }

    private ConnectActivity connect(Speaker speaker) {
        Bundle extras = new Bundle();
        extras.putParcelable("device", speaker.device);
        extras.putString("client_id", Speaker.CLIENT_ID);
        extras.putString("wifi_name", "Home");
        extras.putString("wifi_psw", "secret");
        return Bind.open("/connect", extras);
    }

    /** Waits for cond while the intents the screen sends reach BleService, as Android would hand them on. */
    private void until(BooleanSupplier cond) {
        Bind.until(() -> {
            // Robolectric only records startService calls. This loop drains them in order into
            // onStartCommand, passing 0 for flags and startId.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(BleService.class).create().get();
                service.onStartCommand(i, 0, 0);
            }
            return cond.getAsBoolean();
        });
    }

    /** How many broadcasts of this action were sent. */
    private long sent(String action) {
        // Counts every broadcast sent so far in the test. Counts are cumulative, not measured
        // since the last call.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** The live threads the service's links run their keep-alive on (unnamed). */
    private static long linkThreads() {
        // Taken as a baseline before the service starts. After destroy, the wait returns to this
        // count once the service's threads have ended.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().isEmpty()).count();
    }

    /** The scans running now. */
    private static Set<?> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    @Test
    public void theSpeakerGetsTheSetupAndMainOpensWithItCurrentOnceTheBackendHasIt() {
        connect(new Speaker("00:11:22:33:44:05", "SN9005", true, "Home", "secret"));
        Intent[] main = new Intent[1];
        // Uses the local until rather than Bind.until, so the screen's service intents keep
        // reaching BleService while the test waits.
        until(() -> (main[0] = Bind.next()) != null);
        assertEquals("com.dalnetra.module_main.ui.MainActivity", main[0].getComponent().getClassName());
        assertEquals("5f3e2a10.SN9005", SPUtils.getData("device_id", ""));
    }

    @Test
    public void aSpeakerOutOfReachShowsTheFailureAndRetryOffersBothWaysToBind() {
        ConnectActivity screen = connect(new Speaker("00:11:22:33:44:06", "SN9006", true, "Home", "secret").away());
        View retry = screen.findViewById(R.id.tv_retry);
        until(() -> retry.getVisibility() == View.VISIBLE);
        // The toast is read only after the retry view is visible, so by then the failure has been
        // handled.
        assertEquals("添加失败\n设备连接时出现错误", Toasts.latest());
        assertEquals("联网失败", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());

        retry.performClick();
        // Retry starts BindActivity, which is built from that intent. Each button is then checked
        // by the activity its click starts.
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, Bind.next()).setup().get();
        bind.findViewById(R.id.tv_ble).performClick();
        assertEquals(PermissionActivity.class.getName(), Bind.next().getComponent().getClassName());
        bind.findViewById(R.id.tv_ap).performClick();
        assertEquals("com.dalnetra.module_bind_ap.ui.activity.APBindActivity", Bind.next().getComponent().getClassName());
    }

    @Test
    public void aSpeakerThatGivesNoDeviceIdShowsTheFailure() {
        // The empty second argument gives the speaker that reports no device id. The same failure
        // text is expected as for the out-of-reach case, with no toast check.
        ConnectActivity screen = connect(new Speaker("00:11:22:33:44:07", "", true, "Home", "secret"));
        View retry = screen.findViewById(R.id.tv_retry);
        until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("联网失败", ((TextView) screen.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void aRelinkReadsNoDeviceIdUnasked() {
        Speaker speaker = new Speaker("00:11:22:33:44:08", "SN9008", true, "Home", "secret");
        // Drives BleService directly, with no screen. The device id is requested once, before the
        // first connect only.
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        ble.onStartCommand(new Intent(BleService.ACTION_REQUEST_DEVICE_ID), 0, 0);
        Intent link = new Intent(BleService.ACTION_CONNECT).putExtra(BleService.EXTRA_DEVICE, speaker.device);
        ble.onStartCommand(link, 0, 0);
        // Both connects name the same device, so the second is a relink. ACTION_DEVICE_CONNECTED
        // reaching 2 shows that the relink finished.
        Bind.until(() -> sent(BleService.ACTION_DEVICE_ID_RECEIVED) == 1);
        ble.onStartCommand(link, 0, 0);
        Bind.until(() -> sent(BleService.ACTION_DEVICE_CONNECTED) == 2);
        // Five more seconds give any late device id read time to broadcast. The count must stay at
        // 1, since the request came before the first link only.
        Bind.skip(5_000);
        assertEquals(1, sent(BleService.ACTION_DEVICE_ID_RECEIVED));
    }

    @Test
    public void theServiceGoneMidLinkStopsItsScanAndItsLinksThreadAndTellsNoMore() {
        // With the GPS provider and fine location granted, ACTION_START can begin a BLE scan. The
        // assertion that follows relies on that scan.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        long threads = linkThreads();
        ServiceController<BleService> running = Robolectric.buildService(BleService.class).create();
        running.get().onStartCommand(new Intent(BleService.ACTION_START), 0, 0);
        running.get().onStartCommand(new Intent(BleService.ACTION_CONNECT)
                .putExtra(BleService.EXTRA_DEVICE, new Speaker("00:11:22:33:44:09", "SN9009", true, "Home", "secret").device), 0, 0);
        assertFalse(scans().isEmpty());
        // destroy runs onDestroy. The scan must be gone at once, while the link threads may end
        // later, hence the wait.
        running.destroy();
        assertTrue(scans().isEmpty());
        Bind.until(() -> linkThreads() == threads);
        // With the service gone, five more seconds must bring no connected broadcast, even for the
        // link that was started before destroy.
        Bind.skip(5_000);
        assertEquals(0, sent(BleService.ACTION_DEVICE_CONNECTED));
    }
}
