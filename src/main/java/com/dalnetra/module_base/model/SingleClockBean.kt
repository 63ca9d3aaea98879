/*
 * Holds a one-time alert for a device at an integer timestamp, with sound_id defaulting to 1.
 */
package com.dalnetra.module_base.model

data class SingleClockBean(
    var device_id: String,
    var timestamp: Int,
    var content: String?,
    var sound_id: Int = 1,
    var alert_id: String?
)
