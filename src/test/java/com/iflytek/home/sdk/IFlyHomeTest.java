package com.iflytek.home.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Response;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IFlyHomeTest {
    private static final String PHONE = "13800000002";

    @Before
    public void signIn() {
        StandIn.reset(PHONE);
        IFlyHome.INSTANCE.init(RuntimeEnvironment.getApplication(), "app", IFlyHome.LoginWay.CUSTOM_TOKEN);
        IFlyHome.INSTANCE.setCustomToken(StandIn.iflyosToken(StandIn.signIn(PHONE)));
    }

    @Test
    public void getUserDevicesListsTheDevicesOfTheSignedInUser() {
        Response<String> r = StandIn.reply(IFlyHome.INSTANCE::getUserDevices);
        assertEquals(200, r.code());
        assertEquals("[5f3e2a10.SN0002, 5f3e2a10.SN0003]", JSON.parseObject(r.body()).getJSONArray("user_devices")
                .toJavaList(JSONObject.class).stream().map(d -> d.getString("device_id")).collect(Collectors.toList()).toString());
    }
}
