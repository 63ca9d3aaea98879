/*
 * Relays Retrofit completion events for a string request to a single ResponseCallback.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 自定义的Callback
 *
 */
class GetSongCollectionCallback(private val callback: ResponseCallback) : Callback<String> {
    /**
     * Every HTTP response, successful or not, comes through here; its body is not read or checked.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }
}
