/*
 * Supplies the splash screen's two startup calls, user info and app token, and publishes each
 * result as a SingleLiveEvent for the splash view model's observers. An error becomes a new
 * CommonEntry holding only the message, so an observer sees failure as an entry without payload.
 */
package com.dalnetra.module_login.repository

import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_live.SingleLiveEvent
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_login.api.LoginApi
import com.dalnetra.module_login.bean.TokenBean

/**
 * 启动页repository
 */
class SplashRepository(private val service: RequestServer) {
    val tokenBean = SingleLiveEvent<CommonEntry<TokenBean>>()
    val userInfo = SingleLiveEvent<CommonEntry<UserModel>>()

    /**
     * Sends the same request as LoginRepository.getAppToken, but the result goes to a
     * SingleLiveEvent here.
     */
    fun getAppToken(type : Int) {
        service.getApiService(LoginApi::class.java)
            .getAppToken("application/json", type,false)?.observe(object :
                SimpleCallback<CommonEntry<TokenBean>>() {
                override fun onSuccess(t: CommonEntry<TokenBean>?) {
                    tokenBean.value = t
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    val entry = CommonEntry<TokenBean>()
                    entry.message = e.message
                    tokenBean.value = entry
                }
            })
    }

    /**
     * If getUserInfo yields null, nothing is posted to userInfo and no observer fires.
     */
    fun getUserInfo(){
        service.getApiService(LoginApi::class.java)
            .getUserInfo("application/json")
            ?.observe(
                object : SimpleCallback<CommonEntry<UserModel>>() {
                    override fun onSuccess(t: CommonEntry<UserModel>?) {
                        userInfo.value = t
                    }

                    override fun onError(e: ExceptionHandler.ResponseThrowable) {
                        val entry = CommonEntry<UserModel>()
                        entry.message = e.message
                        userInfo.value = entry
                    }
                }
            )
    }
}
