/*
 * Fetches chat pages and posts feedback through ChatApi, then publishes each result into a
 * LiveData field for observers. Each request sends a bearer token, and the chat list also sends a
 * device id; both are read from SPUtils with an empty-string default. Results arrive
 * asynchronously through SimpleCallback, so callers get data only by observing chatBean and
 * feedbackResult.
 */
package com.dalnetra.module_chat.repository

import androidx.lifecycle.MutableLiveData
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_chat.api.ChatApi
import com.dalnetra.module_chat.bean.ChatBean
import com.dalnetra.module_chat.bean.FeedbackBean
import com.dalnetra.module_chat.bean.FeedbackResult

class ChatRepository(private val service: RequestServer) {

    val chatBean = MutableLiveData<ChatBean>()
    val feedbackResult = MutableLiveData<FeedbackResult>()

    /**
     * A latestId of 0 sends a null cursor, which asks for the first page; any other value is sent
     * as its decimal string, so 42 becomes "42".
     */
    fun getChatList(latestId: Long, limit: Int=10) {
        service.getApiService(ChatApi::class.java).getChatList(
            "application/json",
            "Bearer " + SPUtils.getData("device_token", "") as String,
            SPUtils.getData("device_id", "") as String,
            if (latestId == 0L) null else latestId.toString(),
            limit
        )
            .observe(object : SimpleCallback<ChatBean>() {
                override fun onSuccess(t: ChatBean) {
                    super.onSuccess(t)
                    if (latestId==0L){
                        chatBean.value = t
                    }else{
                        // Records the cursor this page was requested with; first-page responses
                        // keep lastId as the server returned it.
                        t.lastId = latestId
                        chatBean.value = t
                    }
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    // On failure, observers still receive a page with an empty record list rather
                    // than no update.
                    val emptyPage = ChatBean()
                    emptyPage.records = ArrayList()
                    chatBean.value = emptyPage
                }
            })
    }

    fun feedback(id: Int, content: String, des: String,position:Int) {
        service.getApiService(ChatApi::class.java).feedback(
            "application/json",
            "Bearer " + SPUtils.getData("device_token", "") as String,
            FeedbackBean(id, content, des)
        ).observe(object : SimpleCallback<FeedbackResult>() {
            override fun onSuccess(t: FeedbackResult) {
                super.onSuccess(t)
                // Copies the caller's position onto the result so it travels through the round
                // trip to observers.
                t.position = position
                feedbackResult.value = t
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                super.onError(e)
            }
        })
    }

}
