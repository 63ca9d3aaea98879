package com.dalnetra.tracker.lifecycle

/**
 * 返回 true 的页面不自动埋点
 */
interface ITrackerIgnore {
    fun isIgnored(): Boolean
}
