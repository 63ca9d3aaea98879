/*
 * Wraps a ResponseCallback as a Retrofit Callback<String>, forwarding results directly.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetClientAuthCodeCallback(private val callback: ResponseCallback):Callback<String> {
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }

    /**
     * The receiver must check the status itself, because error responses are delivered here as
     * well.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }
}
