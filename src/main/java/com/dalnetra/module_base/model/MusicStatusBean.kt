/*
 * Pairs a nullable event type and timestamp with music data; isPlaying defaults to false.
 */
package com.dalnetra.module_base.model

data class MusicStatusBean(
    var type: String?,

    var timestamp: Long?,

    var data: MusicData?,

    var isPlaying: Boolean = false,


)
