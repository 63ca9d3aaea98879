/*
 * Declares the single Retrofit endpoint that posts a payment order and returns the response body
 * as a String.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TradeApi {
    /**
     * 支付下单
     */
    @POST("/trade/pay")
    fun pay(@Body body: RequestBody): Call<String>
}
