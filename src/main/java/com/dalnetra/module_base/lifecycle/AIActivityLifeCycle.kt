/*
 * Counts the activities that have started but not stopped, and starts IflyosService whenever that
 * count is at zero and a new activity starts, unless the stored "IflyosService" flag is true.
 */
package com.dalnetra.module_base.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.service.IflyosService

class AIActivityLifeCycle : Application.ActivityLifecycleCallbacks {

    /**
     * The number of activities between onStart and onStop; zero means none is visible.
     */
    private var activeCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    /**
     * The check reads the count before the increment, so only the first activity started from zero
     * can trigger the service.
     */
    override fun onActivityStarted(activity: Activity) {
        // App comes to the foreground: start the service unless the stored flag says it is already on
        if (activeCount <= 0 && !SPUtils.getData("IflyosService",false)) {
            startIflyosService(activity)
        }
        activeCount++
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        activeCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    private fun startIflyosService(activity: Activity){
        // An explicit Intent built with the started activity as the Context.
        val service = Intent(activity, IflyosService::class.java)
        activity.startService(service)
    }
}
