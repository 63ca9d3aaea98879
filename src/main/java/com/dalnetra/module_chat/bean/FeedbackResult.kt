/*
 * Response type of ChatApi.feedback, carrying a message and an integer position.
 */
package com.dalnetra.module_chat.bean

data class FeedbackResult(
    var message: String,
    var position: Int
)
