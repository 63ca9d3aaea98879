package com.dalnetra.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.utils.DeviceUtilKt;
import com.iflytek.home.sdk.IFlyHome;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The state the start leaves for the Mine screens: a session, the user, the iFLYOS token and a current device. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs the phone's user in afresh and makes device `current` of the list current (none for -1 or past the end): the session. */
    public static String as(String phone, int current) {
        SPUtils.clearData();
        StandIn.reset(phone);
        String session = StandIn.signIn(phone), iflyos = StandIn.iflyosToken(session);
        SPUtils.putData("token", session);
        SPUtils.putData("userinfo", "{\"mobile\":\"" + phone + "\"}");
        SPUtils.putData("device_token", iflyos);
        IFlyHome.INSTANCE.setCustomToken(iflyos);
        if (current >= 0 && current < devices().size()) DeviceUtilKt.saveCurDevice(devices().get(current));
        return session;
    }

    /** The user's devices as the iFLYOS stand-in has them now. */
    public static java.util.List<DeviceModel.DeviceBean> devices() {
        return JSON.parseObject(StandIn.reply(cb -> IFlyHome.INSTANCE.getUserDevices(cb)).body(), DeviceModel.class).getUser_devices();
    }

    /** The next screen the app opens (waiting for it). */
    public static Intent next() {
        Intent[] next = new Intent[1];
        Async.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The class of the next screen. */
    public static String nextScreen() {
        return next().getComponent().getClassName();
    }
}
