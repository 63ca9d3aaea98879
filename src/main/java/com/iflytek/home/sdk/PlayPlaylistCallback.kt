/*
 * Relays each Retrofit completion for a string request to the wrapped ResponseCallback.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayPlaylistCallback(private val callback: ResponseCallback) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        this.callback.onResponse(response)
    }

    /**
     * Failures keep their Call on the way through, unlike the response path.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        this.callback.onFailure(call, t)
    }

}
