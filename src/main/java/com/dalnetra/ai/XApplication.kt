/*
 * Starts the application process: multidex is installed before anything else loads, then onCreate
 * registers the activity lifecycle callback, initialises the module manager, starts Koin with
 * every module in allModule, initialises the IFlyHome SDK with custom-token login and configures
 * and starts the event tracker. It also fills the shared ENV settings from BuildConfig and acts as
 * the ITrackerContext the tracker is initialised with.
 */
package com.dalnetra.ai

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.iflytek.home.sdk.IFlyHome
import com.sankuai.waimai.router.annotation.RouterService
import com.dalnetra.ai.koin.allModule
import com.dalnetra.lib_iflyos.appId
import com.dalnetra.lib_live.BaseApp
import com.dalnetra.lib_util.config.ENV
import com.dalnetra.lib_util.util.DeviceUtil
import com.dalnetra.module_base.lifecycle.AIActivityLifeCycle
import com.dalnetra.module_base.module.ModuleManager
import com.dalnetra.module_base.tracker.trackerHost
import com.dalnetra.tracker.Tracker
import com.dalnetra.tracker.data.TrackerMode
import com.dalnetra.tracker.lifecycle.ITrackerContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import java.util.UUID

/**
 * Registered with the router as a singleton Context under the key "/application", so other modules
 * can look this instance up through the router without referring to this class.
 */
@RouterService(interfaces = [Context::class], key = ["/application"], singleton = true)
class XApplication : BaseApp(), ITrackerContext {

    companion object {
        /**
         * Reads through provideApplication on every access instead of holding its own reference.
         */
        val application: Application
            get() = provideApplication()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install needs the base context that super has just attached, and must run
        // before any code from secondary dex files is loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(AIActivityLifeCycle())
        ModuleManager.init()
        // Koin is started before IFlyHome and the tracker are set up, and gets this Application as
        // the Android context for definitions that need one.
        startKoin {
            androidContext(this@XApplication)
            modules(allModule)
        }
        IFlyHome.init(this, appId, IFlyHome.LoginWay.CUSTOM_TOKEN)
        initTracker()
    }

    override fun initEnv() {
        // Copies build-time constants into the shared ENV object; the application value comes
        // through the companion getter.
        ENV.application = application
        ENV.applicationId = BuildConfig.APPLICATION_ID
        ENV.buildType = BuildConfig.BUILD_TYPE
        ENV.debug = BuildConfig.DEBUG
        ENV.flavor = BuildConfig.FLAVOR
        ENV.versionName = BuildConfig.VERSION_NAME
        ENV.versionCode = BuildConfig.VERSION_CODE
    }

    fun initTracker() {
        Tracker.addProperty("channelId", "")
        // A new random session id is generated each time this runs, so every process start reports
        // under a fresh session.
        Tracker.addProperty("sessionId", UUID.randomUUID().toString())
        val deviceId = DeviceUtil.generateDeviceId(this)
        Tracker.addProperty("deviceId", deviceId)
        Tracker.addProperty("accountId", "0")
        // Single events and batches go to separate paths on the same trackerHost domain.
        Tracker.setService(
            domain = trackerHost,
            trackPath = "/goblin/track/action/v1",
            batchTrackPath = "/goblin/track/action/batch/v1"
        )
        Tracker.setProjectName("示例助手")
        Tracker.setReportInterval(300L)
        Tracker.setMode(TrackerMode.RELEASE)
        // Initialisation comes last, after every property, endpoint, project name, report interval
        // and mode has been set.
        Tracker.initialize(this)
    }
}
