package com.dalnetra.tracker.data

/**
 * 埋点模式：RELEASE 按上报间隔批量上报
 */
enum class TrackerMode {
    RELEASE
}
