/*
 * Holds one clock entry as mutable properties, and can be written with Java serialization.
 */
package com.dalnetra.module_base.model

import java.io.Serializable

/**
 * Only id is non-null, and every other property accepts null.
 */
data class LiveClockDetail(
    var id: String,
    var coverImageUrl: String?, //图片
    var startTime: Long?,
    var tag: String?,
    var remindFrequencyType: Int?,
    var advanceRemindTime:Int?,
    var remindTime: Int?,//时间
    var player: String?,
    var livePlatform: Int?,
    var livePlatformDesc:String?
) : Serializable
