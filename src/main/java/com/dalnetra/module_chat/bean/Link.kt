/*
 * A url and text pair used by all three card types; both nullable.
 */
package com.dalnetra.module_chat.bean

data class Link(
    var url: String?,
    var text: String?
)
