/*
 * Runs the app module's one-time startup when onInit is called, using the application context held
 * in ENV. It first turns off the hidden-API warning and obtains SPUtils. It then sets up the
 * router, the event bus, the common HTTP headers, the image loader and crash reporting, in that
 * order. ENV.debug and ENV.flavor decide the router's debug mode, the image loader's logging and
 * which crash-reporting app id is used. onTerminate does nothing.
 */
package com.dalnetra.module_login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.calvemex.android.router.annotation.XModule;
import com.calvemex.android.router.module.IModule;
import com.dalnetra.lib_image.ImageLoaderConfig;
import com.dalnetra.lib_image.ImageLoaderManager;
import com.dalnetra.lib_image.ImageLoaderOptions;
import com.dalnetra.lib_net.BaseRequestServer;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.config.ENV;
import com.dalnetra.lib_util.util.AppUtils;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.bugly.BuglyManager;
import com.dalnetra.module_base.net.RequestServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@XModule
public class MainModule implements IModule {


    @Override
    public void onInit() {

        disableAPIDialog();

        SPUtils.getInstance(ENV.application);

        initRouter(ENV.application);

        //初始化livedatabus，全局使用
        initLiveDataBus();

        //初始化网络请求
        initRetrofit();

        initImageLoader(ENV.application);

        initThirdParty(ENV.application);
    }

    @SuppressLint("StaticFieldLeak")
    private void initRouter(Context application) {

        XCRouter.getInstance().init(application, ENV.debug, "ai", "dalnetra");

    }

    private void initLiveDataBus() {
        // Observers get events only while their lifecycle is active. The bus also keeps an event's
        // data after its last observer leaves.
        LiveEventBus
                .config()
                .setContext(ENV.application) // 启用广播模式
                .lifecycleObserverAlwaysActive(false)
                .autoClear(false);
    }


    private void initRetrofit() {
        BaseRequestServer.XBuilder builder = new BaseRequestServer.XBuilder();
        //设置公共header
        builder.addHeader("dalnetra_client", 2 + "");
        //app版本号
        builder.addHeader("version",ENV.versionName);

        RequestServer.getInstance().client(builder);
    }

    private void initImageLoader(Context application) {
        // Sets up the loader with debug logging from ENV.debug. It then installs defaults
        // (cross-fade, fit-center scaling) on the same singleton for later image loads.
        ImageLoaderManager.getInstance().init(application, new ImageLoaderConfig.Builder().debug(ENV.debug).build());
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(application)
                .isCrossFade(true)
                .actualScaleType(ImageLoaderOptions.XScaleType.FIT_CENTER)
                .build();
        ImageLoaderManager.getInstance().setDefaultOptions(options);

    }

    private void initThirdParty(Context application) {
        //是主进程
        boolean isMainProcess = AppUtils.isMainProcess(ENV.application);
        String bugAppId;
        // The release id is used only for a non-debug build of the publish flavor. A debug publish
        // build, or any build of another flavor, gets the debug id.
        if (!ENV.debug && TextUtils.equals(ENV.flavor, "publish")) {
            bugAppId = "YOUR_BUGLY_RELEASE_APP_ID";
        } else {
            bugAppId = "YOUR_BUGLY_DEBUG_APP_ID";
        }
        BuglyManager.init(ENV.application, bugAppId, isMainProcess, ENV.debug);
    }


    /**
     * android9.0及以上关闭隐藏api访问的警告弹窗
     */
    private void disableAPIDialog() {
        // Below API 28 this returns at once, so the reflection runs only on Android 9 and later.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) return;
        try {
            // Gets the current ActivityThread through its static currentActivityThread() and sets
            // its private mHiddenApiWarningShown flag to true, so the warning counts as already
            // shown.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public int getPriority() {
        return 0;
    }

}
