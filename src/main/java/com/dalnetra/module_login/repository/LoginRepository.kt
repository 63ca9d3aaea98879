/*
 * Wraps the login endpoints of LoginApi. Each method builds a request through the shared
 * RequestServer, observes the result with a SimpleCallback and publishes it to one of the public
 * LiveData fields, which callers observe. Failures never reach callers as exceptions. Instead,
 * onError posts a new CommonEntry that carries only the error message (and, for login, the
 * response code). Observers therefore tell failure from success by checking entry, as
 * SplashActivity does. The calls are independent of each other, and each field keeps only its
 * latest result.
 */
package com.dalnetra.module_login.repository

import androidx.lifecycle.MutableLiveData

import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_live.SingleLiveEvent
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_login.api.LoginApi
import com.dalnetra.module_login.bean.CodeBean
import com.dalnetra.module_login.bean.LoginBean
import com.dalnetra.module_login.bean.TokenBean

class LoginRepository(private val service: RequestServer) {

    /**
     * Result of getCode. A failed request leaves only message set on the entry.
     */
    val sendCode = MutableLiveData<CommonEntry<Boolean>>()

    val userModel = MutableLiveData<CommonEntry<UserModel>>()

    val tokenBean = MutableLiveData<CommonEntry<TokenBean>>()

    val userInfo = SingleLiveEvent<CommonEntry<UserModel>>()
    val agreeMent = MutableLiveData<CommonEntry<UserModel>>()
    fun getCode(mobile: String) {
        // If sendValidateCode returns null, the safe call skips observe, so sendCode is never
        // updated and its observers hear nothing.
        service.getApiService(LoginApi::class.java)
            .sendValidateCode("application/json", CodeBean(mobile, 11))?.observe(object :
                SimpleCallback<CommonEntry<Boolean>>() {
                override fun onSuccess(t: CommonEntry<Boolean>?) {
                    // Assigning value uses LiveData setValue, which must run on the main thread.
                    // The entry is passed through as is and may be null.
                    sendCode.value = t
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    val entry = CommonEntry<Boolean>()
                    entry.message = e.message
                    sendCode.value = entry
                }
            })
    }

    fun login(mobile: String, code: String) {
        service.getApiService(LoginApi::class.java)
            .login(
                "application/json",
                "intelligence_box",
                LoginBean(
                    mobile, code
                )
            )?.observe(object : SimpleCallback<CommonEntry<UserModel>>() {
                override fun onSuccess(t: CommonEntry<UserModel>?) {
                    userModel.value = t
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    val entry = CommonEntry<UserModel>()
                    entry.message = e.message
                    // Only this failure path copies the error code, so userModel observers can
                    // tell error kinds apart by responseCode.
                    entry.responseCode = e.code
                    userModel.value = entry
                }
            })
    }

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

    fun getUserInfo() {
        service.getApiService(LoginApi::class.java)
            .getUserInfo("application/json")?.observe(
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

    /**
     * Sends a LoginBean with the mobile number and no code.
     */
    fun agree(mobile: String) {
        service.getApiService(LoginApi::class.java)
            .agree(
                "application/json",
                LoginBean(
                    mobile, null
                )
            )
            ?.observe(object : SimpleCallback<CommonEntry<UserModel>>() {
                override fun onSuccess(t: CommonEntry<UserModel>?) {
                    agreeMent.value = t
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    val entry = CommonEntry<UserModel>()
                    entry.message = e.message
                    // A failed agree is also published to userModel, so login observers receive
                    // the same error entry object as agreeMent observers.
                    userModel.value = entry
                    agreeMent.value = entry
                }
            })
    }
}
