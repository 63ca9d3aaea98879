/*
 * Music song list with source, image, name and a mutable list of songs.
 */
package com.dalnetra.module_music.bean

import com.dalnetra.module_base.model.Music

data class MusicSongModel(
    val from: String?,
    val from_type: String?,
    val image: String?,
    val items: MutableList<Music>,
    val name: String?
)
