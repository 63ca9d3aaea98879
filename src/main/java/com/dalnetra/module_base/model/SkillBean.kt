/*
 * Skill record: id and name required, lines defaults to zero.
 */
package com.dalnetra.module_base.model

data class SkillBean(
    var id: String,
    var name: String,
    var coverImg: String?,
    var categoryList: List<Category>?,
    var lines: Int = 0,
    var colors: IntArray?,
)
