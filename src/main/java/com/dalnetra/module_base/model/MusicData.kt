/*
 * Bundles nullable player state, track, device id and speaker; Java-serializable, so non-null
 * fields must serialize too.
 */
package com.dalnetra.module_base.model

import java.io.Serializable

data class MusicData (
    var music_player: MusicPlayer?,
    var music: Music?,
    var device_id: String?,
    var speaker: Speaker?
):Serializable
