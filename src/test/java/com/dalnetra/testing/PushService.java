package com.dalnetra.testing;

import android.content.Intent;

import com.dalnetra.module_base.service.IflyosService;
import com.iflytek.home.sdk.push.OsPushService;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

/** Runs the live status service as Android would for a start (null: a plain one) until both its sockets are open. */
public final class PushService {
    private PushService() {
    }

    public static IflyosService start(Intent intent) {
        IflyosService service = Robolectric.buildService(IflyosService.class, intent).create().get();
        AtomicInteger open = new AtomicInteger();
        service.addSubscribeCallback(new OsPushService.SubscribeCallback() {
            @Override
            public void onDeviceMediaStateSubscribed(String deviceId) {
                open.incrementAndGet();
            }

            @Override
            public void onUserDeviceStateSubscribed(String userId) {
                open.incrementAndGet();
            }
        });
        service.onStartCommand(intent, 0, 1);
        Async.until(() -> open.get() == 2);
        return service;
    }
}
