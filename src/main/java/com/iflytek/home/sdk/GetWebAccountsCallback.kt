/*
 * Wraps a ResponseCallback so Retrofit can report a string call's outcome to it.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetWebAccountsCallback(private val callback: ResponseCallback):Callback<String> {
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }

    /**
     * The Call is not forwarded; the receiver gets just the Response, whatever its status.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }
}
