/*
 * Immutable holder for one banner's id, image and url, each of which may be null.
 */
package com.dalnetra.module_music.bean

data class BannerModel(
    val id: Int?,
    val image: String?,
    val url: String?
)
