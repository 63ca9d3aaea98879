/*
 * Relays a Retrofit string response or failure to the ResponseCallback given at construction.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetAccountInfoCallback(private val callback: ResponseCallback) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    /**
     * Both the Call and the Throwable are handed on unchanged; nothing is logged or retried here.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }


}
