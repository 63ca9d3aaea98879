/*
 * Text card; type, title and content are non-null, link is optional.
 */
package com.dalnetra.module_chat.bean

data class CardText(
    var type: String,
    var title:String,
    var content:String,
    var link:Link?
)
