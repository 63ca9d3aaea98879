/*
 * Models the home detail payload that getHomeData wraps in CommonEntry. Every field is nullable,
 * and every section besides msg defaults to null, so callers must check each one.
 */
package com.dalnetra.module_main.bean

import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_base.model.RecommendMusicBean

data class HomeBean(
    var msg: String?,
    var recommendSkillsOfXinBa: List<Category>? = null,
    var recommendSkills: List<Category>? = null,
    var recommendSongSheet: RecommendMusicBean? = null,
    var recommendAnchors: List<AnchorBean>? = null,
    var liveAnnouncements: List<LiveDetail>? = null,
    var musicBanner:HomeMusicBanner? = null
)
