/*
 * Base fragment that adds tracking defaults to LiveFragment and passes visibility changes on to
 * Tracker. A pager's visible hint or a hide/show transaction can change what the user sees without
 * pausing or resuming the fragment, so both changes are forwarded to Tracker. The defaults report
 * no name or properties and never opt out, and subclasses override them to customise what is
 * tracked.
 */
package com.dalnetra.module_base.tracker

import android.content.Context

import com.dalnetra.lib_live.BaseViewModel
import com.dalnetra.lib_live.LiveFragment
import com.dalnetra.tracker.Tracker
import com.dalnetra.tracker.lifecycle.ITrack
import com.dalnetra.tracker.lifecycle.ITrackerHelper
import com.dalnetra.tracker.lifecycle.ITrackerIgnore

/**
 * 实现ITrack，可以实现 Fragment 自动埋点；
 * 实现ITrackerHelper，可以实现子类手动埋点
 */
abstract class TrackerFragment<VM : BaseViewModel> : LiveFragment<VM>(), ITrack, ITrackerHelper,
    ITrackerIgnore {
    
    override fun track() = super.track()
    
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Tracker.setUserVisibleHint(this, isVisibleToUser)
    }
    
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Tracker.onHiddenChanged(this, hidden)
    }
    
    override fun getTrackName(context: Context): String? = null
    
    override fun getTrackProperties(context: Context): Map<String, Any?>? = null
    
    override fun isIgnored(): Boolean = false
}
