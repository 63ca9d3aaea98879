package com.dalnetra.module_skill;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.utils.DeviceUtilKt;
import com.iflytek.home.sdk.IFlyHome;

import standin.StandIn;

/** What the skill part's tests share: a signed-in app state and a laid-out list row. */
public final class SkillTests {
    private SkillTests() {
    }

    /** Signs the phone's user in as Splash and Login leave it (session, iFLYOS token, first device current): the session. */
    public static String signIn(String phone) {
        SPUtils.clearData();
        StandIn.reset(phone);
        String session = StandIn.signIn(phone), token = StandIn.iflyosToken(session);
        SPUtils.putData("token", session);
        SPUtils.putData("userinfo", "{\"mobile\":\"" + phone + "\"}");
        SPUtils.putData("device_token", token);
        IFlyHome.INSTANCE.setCustomToken(token);
        String devices = StandIn.reply(cb -> IFlyHome.INSTANCE.getUserDevices(cb)).body();
        DeviceUtilKt.saveCurDevice(JSON.parseObject(devices, DeviceModel.class).getUser_devices().get(0));
        return session;
    }

    /** The row at position, after laying the list out tall enough to hold it. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
