/* Stand-in for the iFLYOS SDK's client (not served): makes the SDK's api/ interfaces on IFlyHome's
   Retrofit. */
package com.iflytek.home.sdk.client

import retrofit2.Retrofit

class Client(private val retrofit: Retrofit) {
    fun <T> createApi(api: Class<T>): T = retrofit.create(api)
}
