/*
 * Title of an image card, with nullable size and text strings.
 */
package com.dalnetra.module_chat.bean

data class Title(
    var size: String?,
    var text: String?
)
