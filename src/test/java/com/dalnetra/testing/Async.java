/*
 * Polls a condition every 20 ms and idles Robolectric's main looper between tries, so that
 * callbacks posted from worker threads run; it fails the test after 10 seconds.
 */
package com.dalnetra.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads (network calls) while running the main looper. */
public final class Async {
    private Async() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs main-looper work posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
