/*
 * Holds one alarm sound entry from the sound list response.
 */
package com.dalnetra.module_mine.bean

data class AlertSoundDetail(
    var id: Int,
    var name: String,
    var is_default: Boolean,
    var trial_url: String
)
