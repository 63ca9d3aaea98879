package com.dalnetra.module_base.model

/**
 * @description: 直播闹钟支持的提前提醒多久 分钟
 */
data class LiveClockAdvanceRemindTime(
    var advanceTime:Int,
    var selectStatus: Boolean
)
