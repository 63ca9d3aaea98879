package com.dalnetra.lib_live;

import android.app.Application;

/**
 * 应用基类：保存 Application，并在 onCreate 中初始化环境
 */
public class BaseApp extends Application {
    private static Application application;

    public static Application provideApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        initEnv();
    }

    /**
     * Fills the environment (ENV); runs in onCreate once the application is stored.
     */
    public void initEnv() {
    }
}
