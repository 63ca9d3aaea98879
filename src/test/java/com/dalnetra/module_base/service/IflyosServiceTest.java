/*
 * Robolectric tests of IflyosService and the device helpers. The first test signs in, waits for
 * the device user id to be stored, starts the push service and observes the device and music
 * status channels on LiveEventBus. It then plays music and reports two devices offline; only the
 * current device's change may become a device event, and playback must then read as stopped. The
 * other tests check the foreground notification's channel and that a refused music status reaches
 * fail.
 */
package com.dalnetra.module_base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceStatusBean;
import com.dalnetra.module_base.model.MusicStatusBean;
import com.dalnetra.module_base.utils.DeviceUtilKt;
import com.dalnetra.module_base.utils.MusicStatusListener;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.PushService;
import com.dalnetra.testing.SignedIn;
import com.iflytek.home.sdk.IFlyHome;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** The live status service: pushed device and media states become the app's events. */
@RunWith(RobolectricTestRunner.class)
public class IflyosServiceTest {
    /**
     * Two device ids: events are expected for CURRENT only, and OTHER checks that other devices
     * are filtered out.
     */
    private static final String CURRENT = "5f3e2a10.SN0002", OTHER = "5f3e2a10.SN0003";

    @Test
    public void pushedStatesOfTheCurrentDeviceBecomeEvents() {
        SignedIn.as("13800000002", 0);
        DeviceUtilKt.getDeviceUserInfo();
        // Later steps wait until getDeviceUserInfo has written a non-empty device_userid.
        Async.until(() -> !SPUtils.getData("device_userid", "").isEmpty());
        PushService.start(null);
        List<DeviceStatusBean> devices = new ArrayList<>();
        List<MusicStatusBean> music = new ArrayList<>();
        LiveEventBus.get("event_device_status_change", DeviceStatusBean.class).observeForever(devices::add);
        LiveEventBus.get("event_music_status_change", MusicStatusBean.class).observeForever(music::add);

        StandIn.reply(cb -> IFlyHome.INSTANCE.musicControlPlayGroup(CURRENT, "L06-0", "L06", cb));
        // A playing state is awaited first, so the not-playing assertion later shows a real
        // change.
        Async.until(() -> !music.isEmpty() && music.get(music.size() - 1).isPlaying());

        // OTHER is reported offline before CURRENT. The wait ends on the first device event and
        // exactly one is expected, so an event for OTHER would fail the id check below.
        StandIn.call(StandIn.API + "standin/speaker/state?device_id=" + OTHER + "&state=offline", "", null);
        StandIn.call(StandIn.API + "standin/speaker/state?device_id=" + CURRENT + "&state=offline", "", null);
        Async.until(() -> !devices.isEmpty());
        assertEquals(1, devices.size());
        assertEquals(CURRENT, devices.get(0).getData().getDevice_id());
        assertFalse(devices.get(0).getOnLine());
        assertFalse(music.get(music.size() - 1).isPlaying());
        assertTrue(SPUtils.getData("IflyosService", false));
    }

    @Test
    public void theForegroundNotificationIsOnAChannel() {
        // create runs the service's onCreate; the last foreground notification it posted must name
        // a channel that exists in NotificationManager.
        IflyosService service = Robolectric.buildService(IflyosService.class).create().get();
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(channel));
    }

    @Test
    public void aRefusedMusicStateReportsAFailure() {
        // Signed in with -1 as the second argument instead of 0; getMusicStatus must then call
        // fail, and the wait ends only when it does.
        SignedIn.as("13800000001", -1);
        boolean[] failed = {false};
        DeviceUtilKt.getMusicStatus(new MusicStatusListener() {
            @Override
            public void success(MusicStatusBean bean) {
            }

            @Override
            public void fail() {
                failed[0] = true;
            }
        });
        Async.until(() -> failed[0]);
    }
}
