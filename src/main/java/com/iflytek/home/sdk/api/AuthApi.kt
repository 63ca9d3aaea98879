/*
 * Declares the auth-code endpoints. Because their URLs are absolute, Retrofit ignores the client's
 * base URL and sends both calls to the fixed auth host.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    /**
     * 检查授权码状态
     */
    @POST("https://auth.iflyos.cn/oauth/ivs/auth_code/check")
    fun checkAuthCodeState(@Body body: RequestBody): Call<String>

    @POST("https://auth.iflyos.cn/oauth/ivs/auth_code")
    fun getAuthCode(@Body body: RequestBody): Call<String>


}
