/*
 * Relays a Retrofit string call's result to a ResponseCallback without inspecting or changing it.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeLiuShengVoiceCallback(private val callback: ResponseCallback): Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    /**
     * Reached for I/O errors or exceptions raised while making the request; both the Call and the
     * Throwable pass through.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }



}
