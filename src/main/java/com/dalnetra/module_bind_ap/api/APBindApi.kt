/*
 * Declares two Retrofit GET calls for binding a device by auth code: one fetches a code for a
 * device type, the other asks whether the given device has been bound with that code.
 */
package com.dalnetra.module_bind_ap.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.net.ModulesObservableCall
import com.dalnetra.module_bind_ap.bean.AuthCodeBean

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface APBindApi {

    @GET("aibox/authcode/get")
    fun getAuthCode(
        @Header("Content-Type") contentType: String,
        @Query("deviceType") deviceType: Int
    ): ModulesObservableCall<CommonEntry<AuthCodeBean>>

    /**
     * The Boolean in the wrapped body carries the check result.
     */
    @GET("aibox/authcode/check")
    fun checkBindResult(
        @Header("Content-Type") contentType: String,
        @Query("authCode") authCode: String,
        @Query("deviceId") deviceId: String,
        @Query("deviceType") deviceType: Int
    ): ModulesObservableCall<CommonEntry<Boolean>>


}
