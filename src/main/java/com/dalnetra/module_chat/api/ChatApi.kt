/*
 * Retrofit interface with two calls to absolute URLs, which Retrofit uses in place of any base
 * URL; each caller passes both headers on every call.
 */
package com.dalnetra.module_chat.api

import com.dalnetra.module_base.net.ModulesObservableCall
import com.dalnetra.module_chat.bean.ChatBean
import com.dalnetra.module_chat.bean.FeedbackBean
import com.dalnetra.module_chat.bean.FeedbackResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ChatApi {
    @GET("https://home.iflyos.cn/web/chat/records")
    fun getChatList(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Query("device_id")deviceId:String,
        @Query("latest_id")latestId:String?,
        @Query("limit")limit:Int
    ): ModulesObservableCall<ChatBean>

    @POST("https://home.iflyos.cn/web/chat/feedback")
    fun feedback(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Body params: FeedbackBean
    ): ModulesObservableCall<FeedbackResult>
}
