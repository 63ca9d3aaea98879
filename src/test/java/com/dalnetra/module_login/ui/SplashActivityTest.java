/*
 * Checks which screen SplashActivity opens, based on what is stored at launch. startWith clears
 * stored data and, for a non-null phone, resets StandIn and stores that user's token. It then
 * builds the activity and returns the class name that SignedIn.nextScreen reports. The device test
 * stores a previously chosen device by hand before launch and then checks which device id is
 * current.
 */
package com.dalnetra.module_login.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.alibaba.fastjson.JSON;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Start: the launcher restores a stored session and opens Main, the bind guide or Login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the launcher with the stored session of the phone's user (none for null): the screen it opens. */
    static String startWith(String phone) {
        // Clearing first keeps a token left by another test from making the null case look signed
        // in.
        SPUtils.clearData();
        if (phone != null) {
            StandIn.reset(phone);
            // Only the token is stored here, so any device_id found afterwards was written during
            // launch.
            SPUtils.putData("token", StandIn.signIn(phone));
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        return SignedIn.nextScreen();
    }

    @Test
    public void aStoredSessionOpensMainWithTheFirstDeviceCurrent() {
        assertEquals("com.dalnetra.module_main.ui.MainActivity", startWith("13800000001"));
        // With no saved device, the first device of the account's list becomes current.
        assertEquals("5f3e2a10.SN0001", SPUtils.getData("device_id", ""));
    }

    @Test
    public void theSavedDeviceStaysCurrentWhenItIsStillInTheFreshList() {
        DeviceModel.DeviceBean saved = new DeviceModel.DeviceBean();
        saved.setDevice_id("5f3e2a10.SN0003");
        saved.setAlias("旧的名字");
        SPUtils.clearData();
        StandIn.reset("13800000002");
        String session = StandIn.signIn("13800000002");
        // The saved bean goes in as JSON under device_model and its id under device_id, next to
        // the token, all before the activity starts.
        SPUtils.putData("device_model", JSON.toJSONString(saved));
        SPUtils.putData("device_id", saved.getDevice_id());
        SPUtils.putData("token", session);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting for any started activity marks the end of the launch flow; its class is not
        // checked here.
        Async.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // The saved id, not the first device of the list, is still current after the fresh device
        // list has been loaded.
        assertEquals("5f3e2a10.SN0003", SPUtils.getData("device_id", ""));
    }

    @Test
    public void anAccountWithoutADeviceOpensTheBindGuide() {
        // 13800000003 has no device, so the launcher skips Main.
        assertEquals("com.dalnetra.module_bind.ui.BindGuideActivity", startWith("13800000003"));
    }

    @Test
    public void withoutASessionLoginOpens() {
        // Null stores no token at all.
        assertEquals("com.dalnetra.module_login.ui.LoginActivity", startWith(null));
    }
}
