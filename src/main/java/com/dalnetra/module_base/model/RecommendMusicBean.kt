/*
 * Holds one titled section of recommended music items, plus a VIP flag that defaults to false and
 * a redirect_url.
 */
package com.dalnetra.module_base.model

data class RecommendMusicBean(
    var sectionId: String?,
    var name: String?,
    var items: List<RecommendMusicItem>?,
    var vip: Boolean = false,
    var redirect_url: String?
)
