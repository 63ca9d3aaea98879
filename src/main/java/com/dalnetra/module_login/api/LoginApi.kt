/*
 * Declares the Retrofit endpoints of the login module: sending a validation code, logging in with
 * a mobile number, the agree call, fetching user info, and fetching an app token. Each method
 * takes its Content-Type header as an argument from the caller. Each returns a
 * ModulesObservableCall wrapping CommonEntry, whose payload type differs per endpoint.
 */
package com.dalnetra.module_login.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.net.ModulesObservableCall
import com.dalnetra.module_login.bean.CodeBean
import com.dalnetra.module_login.bean.LoginBean
import com.dalnetra.module_login.bean.TokenBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {

    /**
     * 发送验证码
     */
    @POST("usercenter/login/sendValidateCode")
    fun sendValidateCode(
        @Header("Content-Type") contentType: String,
        @Body params: CodeBean,
    ): ModulesObservableCall<CommonEntry<Boolean>?>

    /**
     * Only this call also sends the dalnetra_client header, so callers must supply a client value.
     */
    @POST("usercenter/login/intelligence/phoneLogin/v2")
    fun login(
        @Header("Content-Type") contentType: String,
        @Header("dalnetra_client") client: String,
        @Body params: LoginBean,
    ): ModulesObservableCall<CommonEntry<UserModel>?>?

    @POST("/usercenter/login/intelligence/agree")
    fun agree(
        @Header("Content-Type") contentType: String,
        @Body params: LoginBean,
    ): ModulesObservableCall<CommonEntry<UserModel>?>?

    @GET("/usercenter/user/getUserInfo")
    fun getUserInfo(
        @Header("Content-Type") contentType: String,
    ): ModulesObservableCall<CommonEntry<UserModel>?>?

    @GET("aibox/iflyos/auth/getAppToken")
    fun getAppToken(
        @Header("Content-Type") contentType: String,
        @Query("deviceType") type: Int,
        @Query("refresh") refresh: Boolean
    ): ModulesObservableCall<CommonEntry<TokenBean>?>?
}
