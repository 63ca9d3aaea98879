/*
 * Static holder for application-wide build values. Its fields stay null, false or 0 until startup
 * code assigns them.
 */
package com.dalnetra.lib_util.config;

import android.app.Application;

/**
 * 应用环境：由 Application.initEnv 在启动时写入
 */
public class ENV {
    public static Application application;
    public static String applicationId;
    public static String buildType;
    public static boolean debug;
    public static String flavor;
    public static String versionName;
    public static int versionCode;
}
