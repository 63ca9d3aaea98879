package com.iflytek.home.sdk.push;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.home.sdk.IFlyHome;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class OsPushServiceTest {
    private static final String PHONE = "13800000001";

    public static class Recording extends OsPushService {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        protected void onUserDeviceStateSubscribed(String userId) {
            super.onUserDeviceStateSubscribed(userId);
            events.add("subscribed " + userId);
        }

        @Override
        protected void onDeviceStateMessage(String userId, String message) {
            super.onDeviceStateMessage(userId, message);
            events.add(message);
        }
    }

    @Test
    public void aDeviceChangeIsPushedToTheSubscribedUser() throws Exception {
        StandIn.reset(PHONE);
        IFlyHome.INSTANCE.init(RuntimeEnvironment.getApplication(), "app", IFlyHome.LoginWay.CUSTOM_TOKEN);
        IFlyHome.INSTANCE.setCustomToken(StandIn.iflyosToken(StandIn.signIn(PHONE)));
        String userId = JSON.parseObject(StandIn.reply(IFlyHome.INSTANCE::getUserInfo).body()).getString("user_id");
        Recording service = Robolectric.buildService(Recording.class).create().get();

        assertEquals(1, service.subscribeUserDeviceState(userId));
        assertEquals("subscribed " + userId, service.events.poll(20, TimeUnit.SECONDS));
        StandIn.reply(cb -> IFlyHome.INSTANCE.updateDeviceAlias("5f3e2a10.SN0001", "书房的音箱", cb));

        JSONObject data = JSON.parseObject(service.events.poll(20, TimeUnit.SECONDS)).getJSONObject("data");
        assertEquals("5f3e2a10.SN0001", data.getString("device_id"));
        assertEquals("书房的音箱", data.getString("text"));
        assertEquals("online", data.getString("state"));
        service.onDestroy();
    }
}
