/*
 * Wraps the IftttsApi endpoints in callback-style methods. Each method builds a JSON request body
 * where the endpoint needs one, gets an API object from the client, enqueues the call
 * asynchronously and passes Retrofit's success or failure straight to the caller's
 * ResponseCallback. When the client is null, or getIftttsApi returns null, the safe calls skip the
 * request and the callback is never invoked. The client reference is the only shared state.
 */
package com.iflytek.home.sdk.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.iflytek.home.sdk.api.IftttsApi
import com.iflytek.home.sdk.callback.ResponseCallback
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Declared as a nullable var, so every method has to tolerate a null client; in that case each
 * request is dropped without any error being reported.
 */
class IftttsRequest(
        private var client: Client?
) : Ifttts {

    /**
     * Asks the client for a new API object on every call instead of caching one; it returns null
     * when client is null.
     */
    override fun getIftttsApi(): IftttsApi? {
        return client?.createApi(IftttsApi::class.java)
    }

    override fun getTrainingPlanList(callback: ResponseCallback) {
        getIftttsApi()?.getTrainingPlanList()?.enqueue(object :
            Callback<String?> {
            override fun onResponse(
                call: Call<String?>,
                response: Response<String?>
            ) {
                // The response is forwarded without checking isSuccessful, so HTTP error statuses
                // arrive here rather than in onFailure.
                callback.onResponse(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                // Retrofit calls onFailure for network errors and for exceptions while building
                // the request or reading the response.
                callback.onFailure(call, t)
            }
        })
    }

    override fun addTrainingPlan(token: String?, body: String, callback: ResponseCallback) {
        // The caller's body string is sent unchanged as JSON; it is not parsed or validated here.
        val mediaType = MediaType.parse("application/json")
        val bodyContent = RequestBody.create(mediaType, body)
        // A missing token is sent as an empty string
        val tk = if (token.isNullOrEmpty()) "" else token
        getIftttsApi()?.addTrainingPlan(tk, bodyContent)?.enqueue(object :
            Callback<String?> {
            override fun onResponse(
                call: Call<String?>,
                response: Response<String?>
            ) {
                callback.onResponse(response)
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }
        })
    }

    /**
     * Builds a body such as {"tokens":["a","b"]}; an empty list still sends {"tokens":[]}.
     */
    override fun deletePlan(tokens: List<String>, callback: ResponseCallback) {
        val root = JsonObject()
        val tokenjsonArray = JsonArray()
        // The original list order is kept in the JSON array, and duplicates are not removed.
        tokens.forEach { tokenjsonArray.add(it) }
        root.add("tokens", tokenjsonArray)

        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, root.toString())

        getIftttsApi()?.deletePlan(requestBody)?.enqueue(object: Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                callback.onResponse(response)
            }
        })
    }

    /**
     * Using Gson's addProperty means quotes or backslashes in text are escaped, so text such as
     * say "hi" still yields valid JSON.
     */
    override fun checkPlanValid(text: String, callback: ResponseCallback) {
        val root = JsonObject()
        root.addProperty("text", text)

        val mediaType = MediaType.parse("application/json")
        val requestBody = RequestBody.create(mediaType, root.toString())

        getIftttsApi()?.checkPlanValid(requestBody)?.enqueue(object: Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                callback.onResponse(response)
            }
        })
    }

    /**
     * The token goes straight to the API method with no null or empty handling, unlike the token
     * in addTrainingPlan.
     */
    override fun getPlanDetail(token: String, callback: ResponseCallback) {
        getIftttsApi()?.
        getPlanDetail(token)?.
        enqueue(object: Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                callback.onResponse(response)
            }
        })
    }

    override fun getPlanActionTypes(execType: String, callback: ResponseCallback) {
        getIftttsApi()?.getPlanActionTypes(execType)?.enqueue(object: Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                callback.onResponse(response)
            }
        })
    }

    override fun getPlanActionType(execType: String, actionType: String, callback: ResponseCallback) {
        getIftttsApi()?.getPlanActionType(execType, actionType)?.enqueue(object: Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                callback.onResponse(response)
            }
        })
    }

    /**
     * The three string arguments go directly to the API method, while body is wrapped as raw JSON
     * just like in addTrainingPlan.
     */
    override fun getPlanMoreItem(execType: String, actionType: String, iotId: String, body: String, callback: ResponseCallback) {
        val mediaType = MediaType.parse("application/json")
        val bodyContent = RequestBody.create(mediaType, body)

        getIftttsApi()?.getPlanMoreItem(execType, actionType, iotId, bodyContent)?.enqueue(object: Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                callback.onFailure(call, t)
            }

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                callback.onResponse(response)
            }
        })
    }
}
