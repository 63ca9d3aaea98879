/*
 * Adapts ResponseCallback to Retrofit's Callback<String>, delegating without transformation.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MusicCollectedCallback(private val callback: ResponseCallback) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    /**
     * Fires when no response was received, for example on a network error; the Call and Throwable
     * pass through.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }

}
