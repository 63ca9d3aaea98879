/*
 * When either method returns null, Tracker.trackPage falls back to the class name or to empty
 * params.
 */
package com.dalnetra.tracker.lifecycle

import android.content.Context

/**
 * 页面手动埋点：页面名称和属性
 */
interface ITrackerHelper {
    fun getTrackName(context: Context): String?

    fun getTrackProperties(context: Context): Map<String, Any?>?
}
