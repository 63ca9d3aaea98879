package com.dalnetra.module_base.utils

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.dalnetra.module_base.service.IflyosService

/**
 * Starts IflyosService from an activity, choosing the start call by Android version.
 */
fun startIflyosService(activity: Activity) {
    try {
        val serviceIntent = Intent(activity, IflyosService::class.java)
        // From API 26 on, a foreground start is used, and the platform then expects the service to
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent)
        } else {
            activity.startService(serviceIntent)
        }
    } catch (e: IllegalStateException) {
        println("app 后台时启动了service")
    }
}
