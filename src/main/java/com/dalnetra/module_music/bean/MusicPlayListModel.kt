/*
 * Holds a list of Music entries alongside a separate total count.
 */
package com.dalnetra.module_music.bean

import com.dalnetra.module_base.model.Music

data class MusicPlayListModel(
    val playlist: List<Music>,
    val total: Int
)
