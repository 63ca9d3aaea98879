/*
 * Serializable data class holding one clock's sound, time, text, device and repeat settings; the
 * nullable fields may be absent.
 */
package com.dalnetra.module_base.model

import java.io.Serializable

/**
 * The generated equals and hashCode compare repeat_weekdays by array reference, not by its
 * contents.
 */
data class ClockDetail(
        var id: String,
        var sound_id: Int,
        var sound_name: String,
        var time: String,
        var content: String?,
        var description: String?,
        var device_id: String,
        var device_name: String?,
        var repeat_type: String,
        var repeat_weekdays: IntArray?,
        var repeat_date: String?,
        var repeat_date_number: Int?
) : Serializable
