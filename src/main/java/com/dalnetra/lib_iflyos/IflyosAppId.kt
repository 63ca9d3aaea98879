/*
 * Resolves the app ID from the environment saved in SPUtils, and reads the stored value again each
 * time appId is accessed.
 */
package com.dalnetra.lib_iflyos

import com.dalnetra.lib_util.util.SPUtils

@get:JvmName("appIdValue") val appId get() = getAppId()

fun getAppId():String{
    // With "release" passed as the default, any value other than "dev", "gray" or "daily" gives
    // releaseAppId.
    return when(SPUtils.getData("environment","release")){
        "dev" ->
            AppId.devAppId
        "gray" ->
            AppId.greyAppId
        "daily" ->
            AppId.dailyAppId
        else ->
            AppId.releaseAppId
    }
}
