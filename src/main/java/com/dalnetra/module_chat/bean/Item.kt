/*
 * One row of a CardList: a left and a right text.
 */
package com.dalnetra.module_chat.bean

data class Item(
    var leftTextField: String,
    var rightTextField: String
)
