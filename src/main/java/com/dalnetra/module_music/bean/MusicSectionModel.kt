/*
 * Nullable holder for one music section: its name, id, descriptions and items.
 */
package com.dalnetra.module_music.bean

data class MusicSectionModel(
    val descriptions: List<String>?,
    val items: List<ItemModel>?,
    val name: String?,
    val section_id: String?
)
