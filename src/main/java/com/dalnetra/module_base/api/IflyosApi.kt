/*
 * Retrofit interface for the upgrade check; the response comes back as a CommonEntry wrapping an
 * UpgradeBean.
 */
package com.dalnetra.module_base.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.UpgradeBean
import com.dalnetra.module_base.net.ModulesObservableCall

import retrofit2.http.GET

interface IflyosApi {
    companion object{
        const val iflyosApi = "https://home.iflyos.cn"
    }

    /**
     * The path is relative, so it resolves against the base URL of the Retrofit instance.
     */
    @GET("android-aibox.json")
    fun checkUpgrade(): ModulesObservableCall<CommonEntry<UpgradeBean>>?
}
