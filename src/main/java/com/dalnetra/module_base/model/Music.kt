package com.dalnetra.module_base.model

import java.io.Serializable

/**
 * @Description: 音乐
 */

data class Music(
    var image: String?,
    var business: String?,
    var artist: String?,
    var source_type: String?,
    var source: String?,
    var liked: Boolean?,
    var source_icon: String?,
    var can_like: Boolean?,
    var name: String?,
    var tag_id: String?,
    var album_id: Long?,
    var id: String?,
    var source_description: String?,
    var position: Int,
    var isSelected: Boolean,
    var isPlaying: Boolean = false ,

    ) : Serializable
