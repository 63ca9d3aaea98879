/*
 * Request body for ChatApi.feedback, tied to one record by record_id.
 */
package com.dalnetra.module_chat.bean

data class FeedbackBean(
    var record_id: Int,
    var content: String?,
    var description: String?
)
