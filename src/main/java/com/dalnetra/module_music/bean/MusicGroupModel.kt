/*
 * Pairs a non-null banner list with a nullable list of groups.
 */
package com.dalnetra.module_music.bean

data class MusicGroupModel(
    val banners: List<BannerModel>,
    val groups: List<GroupModel>?
)
