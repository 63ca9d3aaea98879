/*
 * Forwards each login-flow action to LoginRepository and exposes that repository's result holders
 * for observation. The call methods return nothing. The exposed fields point to the repository's
 * own objects rather than copies. Whatever the repository writes into them therefore reaches
 * observers of this model.
 */
package com.dalnetra.module_login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_live.SingleLiveEvent
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_login.bean.TokenBean
import com.dalnetra.module_login.repository.LoginRepository

class LoginViewModel(private val repository: LoginRepository) : XViewModel() {

    fun getCode(mobile: String) {
        repository.getCode(mobile)
    }

    fun login(mobile: String, code: String) {
        repository.login(mobile, code)
    }

    fun agree(mobile: String) {
        repository.agree(mobile)
    }

    fun getAppToken(type: Int) {
        repository.getAppToken(type)
    }

    fun getUserInfo() {
        repository.getUserInfo()
    }

    val sendCode: MutableLiveData<CommonEntry<Boolean>> = repository.sendCode
    val userModel: MutableLiveData<CommonEntry<UserModel>> = repository.userModel
    /**
     * The identity map gives a read-only LiveData view of the repository holder. It subscribes to
     * the source only while it has an active observer, then delivers the source's latest value.
     */
    val agreeMent: LiveData<CommonEntry<UserModel>> = Transformations.map(repository.agreeMent) {
        it
    }
    val tokenBean: MutableLiveData<CommonEntry<TokenBean>> = repository.tokenBean
    val userInfo: SingleLiveEvent<CommonEntry<UserModel>> = repository.userInfo
}
