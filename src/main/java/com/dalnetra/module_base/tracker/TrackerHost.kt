/*
 * Holds one tracking base URL per environment; getTrackerHost chooses among them using the stored
 * environment setting.
 */
package com.dalnetra.module_base.tracker

object TrackerHost {
    /**
     * 埋点地址
     */
    const val devHost = "https://dev-track.example"
    const val dailyHost = "https://daily-track.example"
    const val grayHost = "https://gray-track.example"
    const val releaseHost = "https://track.example"
}
