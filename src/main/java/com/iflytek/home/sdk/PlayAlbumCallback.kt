/*
 * Forwards the result of a Retrofit string call to the ResponseCallback passed in.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayAlbumCallback(private val callback: ResponseCallback) :Callback<String> {
    /**
     * Any received response, whatever its status, is passed on; the Call parameter is ignored.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }
}
