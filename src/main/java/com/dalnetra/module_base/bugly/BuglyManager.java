/*
 * Starts and tags crash reporting through the Bugly SDK: init configures an upload strategy and
 * starts the reporter, and setUserId attaches an alias to reports sent afterwards.
 */
package com.dalnetra.module_base.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyManager {

    public static final String APP_ID_PUBLISH = "YOUR_BUGLY_APP_ID_PUBLISH";
    public static final String APP_ID_ALPHA = "YOUR_BUGLY_APP_ID_ALPHA";


    public static void init(Context context, String appID, boolean bOnlyPush, boolean bDebug) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(bOnlyPush); //参数为true,表示只在主进程中启用Bugly(默认true)
        // The strategy is fully set before this call, which hands it to the SDK together with the
        // application context.
        CrashReport.initCrashReport(context.getApplicationContext(), appID, bDebug, strategy);
    }

    public static void setUserId(String alias){
        CrashReport.setUserId(alias);
    }
}
