/*
 * Holds a repeating alert for a device: time, repeat_type, optional weekdays or date, content, and
 * sound_id defaulting to 1. The generated equals and hashCode compare repeat_weekdays by array
 * reference, not by its contents.
 */
package com.dalnetra.module_base.model

data class RepeatClockBean(
    var device_id: String,
    var time: String,
    var repeat_type: String,
    var repeat_weekdays: IntArray?,
    var content: String?,
    var sound_id: Int = 1,
    var alert_id: String?,
    var repeat_date: String?,
    var repeat_date_number: Int?
)
