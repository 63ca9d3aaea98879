/*
 * Exposes the repository's chat and feedback LiveData to the UI as read-only views and forwards
 * load and feedback requests to ChatRepository. Callers trigger a request, then receive its result
 * by observing chatBean or feedbackResult.
 */
package com.dalnetra.module_chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_chat.bean.ChatBean
import com.dalnetra.module_chat.bean.FeedbackResult
import com.dalnetra.module_chat.repository.ChatRepository

class ChatViewModel(private val repository: ChatRepository) : XViewModel() {

    val chatBean: LiveData<ChatBean> = Transformations.map(repository.chatBean){
        it
    }

    val feedbackResult: LiveData<FeedbackResult> = Transformations.map(repository.feedbackResult){
        it
    }

    /**
     * The default latestId of 0 loads the first page.
     */
    fun getChatList(latestId: Long=0L, limit: Int=10) {
        repository.getChatList(latestId, limit)
    }

    fun feedback(id: Int, content: String, des: String,position:Int) {
        repository.feedback(id, content, des,position)
    }
}
