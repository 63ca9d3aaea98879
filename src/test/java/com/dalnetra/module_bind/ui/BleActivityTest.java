package com.dalnetra.module_bind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_bind.Bind;
import com.dalnetra.module_bind.ble2.BleConnectionHelper;
import com.dalnetra.testing.SignedIn;
import com.example.module_bind.R;
import com.iflytek.home.sdk.IFlyHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Speaker;
import standin.StandIn;

/** Handing the Wi-Fi to the speaker over the link the probe left open (/bind_ble), then waiting until iFLYOS has it. */
@RunWith(RobolectricTestRunner.class)
public class BleActivityTest {

    @Before
    public void setUp() {
        SignedIn.as("13800000003", -1);
        Bind.bluetoothOn();
    }

    private static BleActivity sendWifi(String password) {
        Speaker speaker = new Speaker("00:11:22:33:44:01", "SN9001", true, "Home", "secret");
        BleConnectionHelper link = BleConnectionHelper.getInstance();
        link.initStatus(RuntimeEnvironment.getApplication(), speaker.device.getAddress());
        link.connection();
        Bind.until(link::getConnected);
        Bundle wifi = new Bundle();
        wifi.putString("address", speaker.device.getAddress());
        wifi.putString("ssid", "Home");
        wifi.putString("psw", password);
        return Bind.open("/bind_ble", wifi);
    }

    @Test
    public void theSpeakerJoinsTheWifiIsBoundAndBecomesTheCurrentDevice() {
        BleActivity screen = sendWifi("secret");
        Intent[] main = new Intent[1];
        Bind.until(() -> (main[0] = Bind.next()) != null);
        assertEquals("com.dalnetra.module_main.ui.MainActivity", main[0].getComponent().getClassName());
        assertEquals("5f3e2a10.SN9001", SPUtils.getData("device_id", ""));
        assertTrue(StandIn.reply(cb -> IFlyHome.INSTANCE.getUserDevices(cb)).body().contains("\"5f3e2a10.SN9001\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPasswordIsToldAndTheMinuteTimeoutDoesNotReplaceIt() {
        BleActivity screen = sendWifi("wrong");
        TextView waiting = screen.findViewById(R.id.tv_waiting);
        Bind.until(() -> "Wi-Fi密码错误，连接失败".contentEquals(waiting.getText()));
        Bind.skip(60_000);
        assertEquals("Wi-Fi密码错误，连接失败", waiting.getText().toString());
        screen.findViewById(R.id.tv_retry).performClick();
        assertTrue(screen.isFinishing());
    }
}
