/*
 * Runs BleActivity's Wi-Fi handoff under Robolectric. sendWifi links to a Speaker through the
 * shared BleConnectionHelper and waits until it is connected. It then routes /bind_ble with
 * address, ssid and psw, and builds the screen from the started intent. Each test moves the clocks
 * with Bind.until and Bind.skip and checks one outcome: MainActivity opening with device_id saved,
 * a password error that outlasts the timeout, a second lookup job finding a late-listed speaker, a
 * never-listed speaker giving up, or no lookup after the screen is destroyed.
 */
package com.dalnetra.module_bind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_bind.Bind;
import com.dalnetra.module_bind.ble2.BleConnectionHelper;
import com.dalnetra.module_bind.ble2.BleEnum;
import com.dalnetra.testing.SignedIn;
import com.example.module_bind.R;
import com.iflytek.home.sdk.IFlyHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kotlinx.coroutines.Job;

import standin.Speaker;
import standin.StandIn;

/** Handing the Wi-Fi to the speaker over the link the probe left open (/bind_ble), then waiting until iFLYOS has it. */
@RunWith(RobolectricTestRunner.class)
public class BleActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("13800000003", -1);
        // This runs before sendWifi opens its link, because bluetoothOn also tears down whatever
        // link the singleton helper still holds.
        Bind.bluetoothOn();
    }

    private static ActivityController<BleActivity> sendWifi(String password) {
        Speaker speaker = new Speaker("00:11:22:33:44:01", "SN9001", true, "Home", "secret");
        BleConnectionHelper link = BleConnectionHelper.getInstance();
        // The helper is pointed at the speaker's address before connection() is called. The test
        // then waits for getConnected, so BleActivity starts with the link already open.
        link.initStatus(RuntimeEnvironment.getApplication(), speaker.device.getAddress());
        link.connection();
        Bind.until(link::getConnected);
        Bundle wifi = new Bundle();
        wifi.putString("address", speaker.device.getAddress());
        wifi.putString("ssid", "Home");
        wifi.putString("psw", password);
        // Routed as the app routes it. Bind.next takes the intent the router started, so the
        // activity is built with the extras exactly as the router set them.
        XCRouter.getInstance().startUri(RuntimeEnvironment.getApplication(), RouterJump.getRouteURL("/bind_ble"), wifi);
        return Robolectric.buildActivity(BleActivity.class, Bind.next()).setup();
    }

    /** Waits until the speaker is bound and the screen asks iFLYOS, then takes the speaker out of the cloud's list, as if the cloud had not listed it yet. */
    private static BleActivity unlisted(ActivityController<BleActivity> bind) {
        BleActivity screen = bind.get();
        Bind.until(() -> screen.getBleStatus() == BleEnum.WAIT_RESULT);
        // The device id deleted here is the one the first test expects in device_id. Deleting it
        // after WAIT_RESULT means the screen's lookups start against a list without it.
        StandIn.reply(cb -> IFlyHome.INSTANCE.deleteUserDevice("5f3e2a10.SN9001", cb));
        return screen;
    }

    @Test
    public void theSpeakerJoinsTheWifiIsBoundAndBecomesTheCurrentDevice() {
        BleActivity screen = sendWifi("secret").get();
        Intent[] main = new Intent[1];
        // The one-element array keeps the intent the lambda took. Bind.next removes each started
        // activity from the queue, so it cannot be fetched a second time.
        Bind.until(() -> (main[0] = Bind.next()) != null);
        assertEquals("com.dalnetra.module_main.ui.MainActivity", main[0].getComponent().getClassName());
        assertEquals("5f3e2a10.SN9001", SPUtils.getData("device_id", ""));
        // The cloud side is checked as well. The id is matched with its surrounding quotes, so a
        // longer id that only begins with it does not pass.
        assertTrue(StandIn.reply(cb -> IFlyHome.INSTANCE.getUserDevices(cb)).body().contains("\"5f3e2a10.SN9001\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPasswordIsToldAndTheMinuteTimeoutDoesNotReplaceIt() {
        BleActivity screen = sendWifi("wrong").get();
        TextView waiting = screen.findViewById(R.id.tv_waiting);
        // contentEquals compares directly against the CharSequence from getText. until keeps the
        // clocks moving until the error text appears.
        Bind.until(() -> "Wi-Fi密码错误，连接失败".contentEquals(waiting.getText()));
        // A full minute is skipped to pass the screen's timeout. The text must still be the
        // password error afterwards.
        Bind.skip(60_000);
        assertEquals("Wi-Fi密码错误，连接失败", waiting.getText().toString());
        screen.findViewById(R.id.tv_retry).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSpeakerTheCloudListsLateIsFoundOnALaterLook() {
        BleActivity screen = unlisted(sendWifi("secret"));
        Job[] first = new Job[1];
        // The first wait keeps the first lookup job the screen starts. The second wait ends only
        // when a different Job object replaces it, which shows that the screen looked again.
        Bind.until(() -> (first[0] = screen.getGetDeviceJob()) != null);
        Bind.until(() -> screen.getGetDeviceJob() != first[0]);
        // The speaker is re-bound with the screen's device code only after the second lookup has
        // begun, so only a later lookup can find it and open MainActivity.
        StandIn.call(StandIn.API + "standin/speaker/bind?device_code=" + screen.getDeviceCode(), "", null);
        Intent[] main = new Intent[1];
        Bind.until(() -> (main[0] = Bind.next()) != null);
        assertEquals("com.dalnetra.module_main.ui.MainActivity", main[0].getComponent().getClassName());
    }

    @Test
    public void aSpeakerTheCloudNeverListsAmongOthersEndsInTheFailureAndTheLookingStops() {
        // Signs in as another account, replacing the one from setUp. This matches the case in the
        // test's name: a speaker missing from a list that holds other devices.
        SignedIn.as("13800000001", -1);
        BleActivity screen = unlisted(sendWifi("secret"));
        TextView waiting = screen.findViewById(R.id.tv_waiting);
        // Both conditions must hold before the job is sampled: the screen's count is above 10, and
        // the network text is showing.
        Bind.until(() -> screen.getGetDeviceTime() > 10 && "请检查网络".contentEquals(waiting.getText()));
        Job last = screen.getGetDeviceJob();
        // 24 steps of 250 ms give 6 s of clock. The same Job object afterwards means no new lookup
        // was started.
        for (int i = 0; i < 24; i++) Bind.skip(250);
        assertSame(last, screen.getGetDeviceJob());
    }

    @Test
    public void leavingWhileIflyosIsAskedStartsNoNewLook() {
        ActivityController<BleActivity> bind = sendWifi("secret");
        BleActivity screen = bind.get();
        // The screen is left once its result job has completed. pause, stop and destroy then run
        // in the lifecycle's order.
        Bind.until(() -> screen.getResultJob() != null && screen.getResultJob().isCompleted());
        bind.pause().stop().destroy();
        // Moves 10 s on in 250 ms steps. After that, any lookup job must be either absent or
        // cancelled.
        for (int i = 0; i < 40; i++) Bind.skip(250);
        assertTrue(screen.getGetDeviceJob() == null || screen.getGetDeviceJob().isCancelled());
    }
}
