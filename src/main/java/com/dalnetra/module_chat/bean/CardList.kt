/*
 * List card holding optional rows of left and right text.
 */
package com.dalnetra.module_chat.bean

data class CardList(
    var type:String,
    var listItems: List<Item>?,
    var link:Link?
)
