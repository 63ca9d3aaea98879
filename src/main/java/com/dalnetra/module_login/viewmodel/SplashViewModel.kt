/*
 * Forwards token and user-info requests to SplashRepository and exposes that repository's own
 * SingleLiveEvent holders by reference. Whatever the repository writes into them reaches observers
 * of this model.
 */
package com.dalnetra.module_login.viewmodel

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_live.SingleLiveEvent
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.UserModel
import com.dalnetra.module_login.bean.TokenBean
import com.dalnetra.module_login.repository.SplashRepository

class SplashViewModel(private val repository: SplashRepository) : XViewModel() {

    fun getAppToken(type: Int) {
        repository.getAppToken(type)
    }

    fun getUserInfo() {
        repository.getUserInfo()
    }

    val tokenBean: SingleLiveEvent<CommonEntry<TokenBean>> = repository.tokenBean
    val userInfo: SingleLiveEvent<CommonEntry<UserModel>> = repository.userInfo

}
