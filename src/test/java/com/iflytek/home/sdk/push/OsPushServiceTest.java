/*
 * Exercises the push service and its socket keeper against the StandIn servers. Recording
 * subclasses OsPushService and copies each callback, after the base handling, into a blocking
 * queue that the tests poll with a 20 s limit. One test subscribes to the user's device state and
 * expects an alias change to arrive as a message. Another expects a subscription to another user's
 * speaker to end in a connect failure, and a third drives a SocketKeeper directly through connect
 * and disconnect.
 */
package com.iflytek.home.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.home.sdk.IFlyHome;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import org.junit.Before;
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
        /**
         * The tests wait on this queue with a timeout, so the events arrive after the subscribe
         * call returns, and a blocking queue hands them across threads.
         */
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

        @Override
        protected void onDeviceMediaStateUnsubscribed(String deviceId) {
            super.onDeviceMediaStateUnsubscribed(deviceId);
            events.add("unsubscribed " + deviceId);
        }

        @Override
        protected void onConnectFailed(SubscribeType type, String data, Throwable t) {
            super.onConnectFailed(type, data, t);
            events.add("connect failed " + data);
        }
    }

    @Before
    public void signIn() {
        StandIn.reset(PHONE);
        IFlyHome.INSTANCE.init(RuntimeEnvironment.getApplication(), "app", IFlyHome.LoginWay.CUSTOM_TOKEN);
        IFlyHome.INSTANCE.setCustomToken(StandIn.iflyosToken(StandIn.signIn(PHONE)));
    }

    @Test
    public void aDeviceChangeIsPushedToTheSubscribedUser() throws Exception {
        // The user id to subscribe with is read from the SDK's user info reply.
        String userId = JSON.parseObject(StandIn.reply(IFlyHome.INSTANCE::getUserInfo).body()).getString("user_id");
        Recording service = Robolectric.buildService(Recording.class).create().get();

        // The call returns 1 right away; the open socket is reported later as the subscribed
        // event.
        assertEquals(1, service.subscribeUserDeviceState(userId));
        assertEquals("subscribed " + userId, service.events.poll(20, TimeUnit.SECONDS));
        StandIn.reply(cb -> IFlyHome.INSTANCE.updateDeviceAlias("5f3e2a10.SN0001", "书房的音箱", cb));

        JSONObject data = JSON.parseObject(service.events.poll(20, TimeUnit.SECONDS)).getJSONObject("data");
        assertEquals("5f3e2a10.SN0001", data.getString("device_id"));
        assertEquals("书房的音箱", data.getString("text"));
        assertEquals("online", data.getString("state"));
        service.onDestroy();
    }

    @Test
    public void aRefusedSubscriptionIsAFailedConnection() throws Exception {
        Recording service = Robolectric.buildService(Recording.class).create().get();
        // Another user's speaker: the push server refuses the socket.
        assertEquals(1, service.subscribeDeviceMediaState("5f3e2a10.SN0002"));
        // The refusal comes through onConnectFailed, with the device id as data.
        assertEquals("connect failed 5f3e2a10.SN0002", service.events.poll(20, TimeUnit.SECONDS));
        service.onDestroy();
    }

    @Test
    public void aKeeperHoldsOneSocketAndPingsOnEachOneThatOpens() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        SocketKeeper keeper = new SocketKeeper(new OkHttpClient(), "ALIAS", "5f3e2a10.SN0001");
        keeper.setSocketListener(new SocketKeeper.SocketListener() {
            @Override
            public void onOpen(SocketKeeper k, Response response) {
                events.add("open");
            }

            @Override
            public void onFailure(SocketKeeper k, Throwable t, Response response) {
                events.add("failed");
            }
        });
        keeper.connect();
        // Disconnecting right after connect makes that attempt fail, so a failed event comes
        // first.
        keeper.disconnect();
        assertEquals("failed", events.poll(20, TimeUnit.SECONDS));
        keeper.connect();
        keeper.connect();
        // Two connects in a row must end in one failed and one open event, in either order, hence
        // the comparison as a set.
        Set<String> next = new HashSet<>(Arrays.asList(events.poll(20, TimeUnit.SECONDS), events.poll(20, TimeUnit.SECONDS)));
        assertEquals(Set.of("failed", "open"), next);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper idles, the keeper's handler must hold a message with what 0, the
        // next ping.
        assertTrue("the next ping is due", keeper.getHandler().hasMessages(0));
        keeper.disconnect();
    }
}
