package com.dalnetra.module_bind;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalnetra.testing.SignedIn;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_bind.ble2.BleConnectionHelper;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.AbstractTimeSource;
import kotlinx.coroutines.AbstractTimeSourceKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** What the bind tests share: a signed-in app, a route opened as the app opens it, and waiting with the clocks run on. */
public final class Bind {
    private Bind() {
    }

    /** Bluetooth on, and no link left by an earlier test (a new process has none). */
    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleConnectionHelper.getInstance().onDestroy();
    }

    /** Opens the route through the router, as the app does, and starts the screen it names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(String path, Bundle extras) {
        XCRouter.getInstance().startUri(RuntimeEnvironment.getApplication(), RouterJump.getRouteURL(path), extras);
        Intent intent = next();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for cond, moving the clocks the app waits on (main looper, coroutine delays) 250 ms a step. */
    public static void until(BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 20_000; !cond.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("condition not met in 20 s");
            skip(250);
        }
    }

    /** Moves the clocks on by ms, and runs what was waiting for that. */
    public static void skip(long ms) {
        Clock.offset += ms * 1_000_000;
        if (!(AbstractTimeSourceKt.getTimeSource() instanceof Clock)) AbstractTimeSourceKt.setTimeSource(new Clock());
        Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("kotlinx.coroutines.DefaultExecutor"))
                .forEach(LockSupport::unpark);
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The coroutines' clock: the real one plus the time skipped. */
    private static final class Clock extends AbstractTimeSource {
        static volatile long offset;

        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis() + offset / 1_000_000;
        }

        @Override
        public long nanoTime() {
            return System.nanoTime() + offset;
        }

        @Override
        public Runnable wrapTask(Runnable r) {
            return r;
        }

        @Override
        public void trackTask() {
        }

        @Override
        public void unTrackTask() {
        }

        @Override
        public void registerTimeLoopThread() {
        }

        @Override
        public void unregisterTimeLoopThread() {
        }

        @Override
        public void parkNanos(Object blocker, long nanos) {
            LockSupport.parkNanos(blocker, nanos);
        }

        @Override
        public void unpark(Thread thread) {
            LockSupport.unpark(thread);
        }
    }
}
