/*
 * Holds one section and its ItemModel list; only the last three fields are var, so they can change
 * after construction.
 */
package com.dalnetra.module_music.bean

data class GroupModel (
    val abbr: String?,
    val descriptions: List<String>?,
    val display_mode: String?,
    val has_more: Boolean?,
    val items: List<ItemModel>?,
    val name: String?,
    val section_id: String?,
    var position: Int, //下标
    var placeholderHeight: Int, //占位图高度
    var isPlaceHolder: Boolean?, //是否展示占位图
)
