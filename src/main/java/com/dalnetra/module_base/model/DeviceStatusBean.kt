/*
 * Holds a device status report: a type, a timestamp, nullable data, and onLine defaulting to
 * false.
 */
package com.dalnetra.module_base.model

data class DeviceStatusBean(
    var type: String,
    var timestamp: Long,
    var data: StatusData?,
    // 用于标记离线
    var onLine: Boolean = false,
)
