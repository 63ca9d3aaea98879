/*
 * Wraps a ResponseCallback so it can be handed to Retrofit as a Callback<String>.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckAuthCodeStateCallback(private val callback: ResponseCallback):Callback<String> {
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }

    /**
     * Non-2xx responses also come here; the body is left for the receiver to read or check.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }
}
