/*
 * Hands out the application Context stored in ENV.application.
 */
package com.dalnetra.lib_util.util;

import android.content.Context;

import com.dalnetra.lib_util.config.ENV;

public class Globals {

    public static Context getApplication() {
        return ENV.application;
    }
}
