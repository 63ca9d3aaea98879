/*
 * Serializable holder for one item; description is typed Any?, so a reader must check its runtime
 * type before using it.
 */
package com.dalnetra.module_music.bean

import java.io.Serializable

data class ItemModel(
    val category_name: String?,
    val description: Any?,
    val from: String?,
    val id: String?,
    val image: String?,
    val name: String?,
    val section_id: String?
) : Serializable
