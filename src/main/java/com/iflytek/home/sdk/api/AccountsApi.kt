/*
 * Declares Retrofit endpoints for account, user and VIP data. Each call returns the response body
 * as a String, except postKugou, which returns a raw OkHttp ResponseBody. The paths begin with a
 * slash, so Retrofit resolves them from the host root of the client's base URL.
 */
package com.iflytek.home.sdk.api

import kotlin.ReplaceWith

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AccountsApi {

    /**
     * 获取WEB侧数据
     */
    @GET("/web/accounts")
    fun getWebAccounts(): Call<String>

    /**
     * 获取Token数据
     */
    @Deprecated("", ReplaceWith("getWebAccounts"))
    @GET("/sdk/v1/accounts")
    fun getAccounts(): Call<String>

    /**
     * 获取当前用户信息
     */
    @Deprecated("请使用 getUserVipInfo 中的 user_id")
    @GET("/sdk/v1/user")
    fun getUser(): Call<String>


    @POST("/sdk/v1/user/revoke")
    fun revoke(): Call<String>

    @GET("/user/vip/info")
    fun getUserVipInfo(): Call<String>

    @GET("/sdk/v1/liusheng/transform_voices")
    fun getTransformVoices(

    ): Call<String>

    @Deprecated("请使用 getUserVipInfo")
    @GET("/sdk/v1/user/info")
    fun getUserInfo(): Call<String>

    /**
     * 获取当前用户音乐拥有信息
     */
    @GET("/sdk/v1/accounts/{type}")
    fun getAccountInfo(@Path("type") type: String): Call<String>

    /**
     * Unlike the other calls, this one returns a ResponseBody, which the caller must close after
     * reading so the connection is released.
     */
    @POST("/sdk/v1/accounts/kugou")
    fun postKugou(@Body body: RequestBody): Call<ResponseBody>
}
