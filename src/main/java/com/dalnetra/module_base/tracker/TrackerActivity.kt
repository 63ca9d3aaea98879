/*
 * Base activity that adds the tracking interfaces to LiveActivity with neutral defaults (no track
 * name, no extra properties, never ignored), so a subclass overrides only the parts it wants to
 * report.
 */
package com.dalnetra.module_base.tracker

import android.content.Context

import com.dalnetra.lib_live.BaseViewModel
import com.dalnetra.lib_live.LiveActivity
import com.dalnetra.tracker.lifecycle.ITrack
import com.dalnetra.tracker.lifecycle.ITrackerHelper
import com.dalnetra.tracker.lifecycle.ITrackerIgnore

/**
 * 实现ITrack，可以实现 Activity 自动埋点；
 * 实现ITrackerHelper，可以实现子类手动埋点
 */
abstract class TrackerActivity<VM : BaseViewModel> : LiveActivity<VM>(), ITrack, ITrackerHelper,
    ITrackerIgnore {
    override fun track() = super.track()
    
    override fun getTrackName(context: Context): String? = null
    
    override fun getTrackProperties(context: Context): Map<String, Any?>? = null
    
    override fun isIgnored() = false
}
