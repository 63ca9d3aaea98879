/*
 * Holds one recommended entry's id, name, description and image, plus an xcm value of any type.
 */
package com.dalnetra.module_base.model

data class RecommendMusicItem(
    var id: String?,
    var name: String?,
    var description: String?,
    var image: String?,
    var xcm: Any?
)
