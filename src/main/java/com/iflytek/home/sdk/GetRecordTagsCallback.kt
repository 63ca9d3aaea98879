/*
 * Forwards a Retrofit string call's response or error to the ResponseCallback held from the
 * constructor.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetRecordTagsCallback(private val callback: ResponseCallback) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    /**
     * Unlike onResponse, this path keeps the Call, so both arguments reach the receiver.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
       this.callback.onFailure(call, t)
    }
}
