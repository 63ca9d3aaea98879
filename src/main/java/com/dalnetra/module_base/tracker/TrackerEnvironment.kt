/*
 * Maps the stored environment setting to a tracking host on every read; the default "release" and
 * any unknown value both give the release host.
 */
package com.dalnetra.module_base.tracker

import com.dalnetra.lib_util.util.SPUtils

@get:JvmName("trackerHostValue") val trackerHost get() = getTrackerHost()

fun getTrackerHost(): String {
    return when (SPUtils.getData("environment", "release")) {
        "dev" -> TrackerHost.devHost
        "daily" -> TrackerHost.dailyHost
        "gray" -> TrackerHost.grayHost
        else -> TrackerHost.releaseHost
    }
}
