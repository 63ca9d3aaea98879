package com.dalnetra.module_mine.bean

/**
 * 闹钟铃声列表
 */
data class AlertSoundBean(
    var alert_sounds: MutableList<AlertSoundDetail>
)
