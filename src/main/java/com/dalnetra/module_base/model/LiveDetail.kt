/*
 * A mutable record describing one live entry, where isSetClock is held as an Int.
 */
package com.dalnetra.module_base.model

/**
 * isFirst is the only property with a default (false), and xcm is typed Any? so it accepts any
 * value.
 */
data class LiveDetail(
    var livePlayId: Int,
    var coverImageUrl: String?,
    var description: String?,
    var isSetClock: Int,
    var player: String?,
    var playerImageUrl: String?,
    var startTime: Long,
    var livePlatform: Int,
    var livePlatformDesc: String?,
    var isFirst:Boolean =  false,
    var xcm: Any?
    )
