/*
 * Mutable search result with total, page and limit counters; the results list may be null.
 */
package com.dalnetra.module_music.bean

import com.dalnetra.module_base.model.Music

data class MusicSearchBean (
    var total: Int,
    var page: Int,
    var limit: Int,
    var results: List<Music>?)
