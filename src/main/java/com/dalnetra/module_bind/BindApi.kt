/*
 * Declares Retrofit endpoints for device verification, logout and clearing the device binding,
 * each returning a ModulesObservableCall of CommonEntry<Boolean>.
 */
package com.dalnetra.module_bind

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.net.ModulesObservableCall
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The caller supplies Content-Type on the check and clear calls, while logout sends no such
 * header.
 */
interface BindApi {
    /**
     * 校验 IflyosDevice
     */
    @GET("aibox/iflyos/auth/checkVerifiedDevice")
    fun checkVerifiedDevice(
        @Header("Content-Type") contentType: String,
        @Query("deviceId") deviceId: String
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 退出登录
     */
    @POST("usercenter/login/logout")
    fun logout(): ModulesObservableCall<CommonEntry<Boolean>>


    /**
     * 清除绑定信息
     */

    @POST("aibox/device/clear")
    fun clearDevice(@Header("Content-Type") contentType: String): ModulesObservableCall<CommonEntry<Boolean>>
}
