/*
 * The default track records one page-view event for the implementing page through
 * Tracker.trackPage.
 */
package com.dalnetra.tracker.lifecycle

import com.dalnetra.tracker.Tracker

/**
 * 页面自动埋点：页面显示时调用 track，记录一次页面浏览
 */
interface ITrack {
    fun track() {
        Tracker.trackPage(this)
    }
}
