/*
 * Bridges a Retrofit Callback<String> to ResponseCallback without any parsing of the body.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetAccountsCallback(private val callback: ResponseCallback): Callback<String> {
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }

    /**
     * HTTP error statuses land here too, since Retrofit reserves onFailure for requests that
     * produce no response.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }
}
