package com.dalnetra.lib_util.util;

import android.os.SystemClock;

/**
 * 防重复点击
 */
public class ClickFilterUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    /**
     * True for a tap that comes within 500 ms of the last one let through.
     */
    public static boolean filter() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
