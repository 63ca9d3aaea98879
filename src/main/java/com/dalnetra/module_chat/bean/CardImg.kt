/*
 * Image card data; only type is non-null, the rest may be null.
 */
package com.dalnetra.module_chat.bean

data class CardImg(
    var type:String,
    var title: Title?,
    var content: String?,
    var imageUrl: String?,
    var link:Link?
)
