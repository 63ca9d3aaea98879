/* Stand-in for the iFLYOS SDK's entry object (the SDK's main class is not served): keeps the user's
   token and makes each call to the iFLYOS REST host through the SDK's api/ interfaces, handing the
   raw reply to the callback on the main thread (as Retrofit does on Android). The web-page members
   come with the web view part. */
package com.iflytek.home.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.iflytek.home.sdk.api.AccountsApi
import com.iflytek.home.sdk.api.AuthApi
import com.iflytek.home.sdk.api.MediaApi
import com.iflytek.home.sdk.callback.ResponseCallback
import com.iflytek.home.sdk.client.Client
import com.iflytek.home.sdk.client.IftttsRequest
import com.iflytek.home.sdk.model.DeviceInfoBody
import com.iflytek.home.sdk.model.MusicBody
import com.iflytek.home.sdk.model.PlaylistBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

object IFlyHome {

    enum class LoginWay { CUSTOM_TOKEN }

    interface WxPayApi {
        fun registerApp(appId: String): Boolean
    }

    /** The device calls, which have no interface among the SDK's api/ files. */
    internal interface DeviceApi {
        @GET("/sdk/v1/user_devices")
        fun getUserDevices(): Call<String>

        @GET("/sdk/v1/user_devices/{id}")
        fun getDeviceDetail(@Path("id") deviceId: String): Call<String>

        @PUT("/sdk/v1/user_devices/{id}")
        fun updateDevice(@Path("id") deviceId: String, @Body body: RequestBody): Call<String>

        @DELETE("/sdk/v1/user_devices/{id}")
        fun deleteUserDevice(@Path("id") deviceId: String): Call<String>

        @GET("/sdk/v1/clients/{id}")
        fun getClientInfo(@Path("id") clientId: String): Call<String>
    }

    private var ready = false

    @get:JvmName("tokenValue")
    var token: String? = null
        private set

    /** No WeChat pay is set up here. */
    val wxPayApi: WxPayApi? = null

    private val client by lazy {
        val http = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }
            .build()
        Client(Retrofit.Builder().baseUrl("https://api.iflyos.cn/").client(http)
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(Handler(Looper.getMainLooper())::post).build())
    }
    private val devices by lazy { client.createApi(DeviceApi::class.java) }
    private val accounts by lazy { client.createApi(AccountsApi::class.java) }
    private val auth by lazy { client.createApi(AuthApi::class.java) }
    private val media by lazy { client.createApi(MediaApi::class.java) }
    private val ifttts by lazy { IftttsRequest(client) }

    fun init(context: Context, appId: String, loginWay: LoginWay) {
        ready = true
    }

    fun isReady() = ready

    fun getToken() = token

    fun setCustomToken(token: String?) {
        this.token = token
    }

    private fun Call<String>.send(callback: ResponseCallback) = enqueue(object : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) = callback.onResponse(response)
        override fun onFailure(call: Call<String>, t: Throwable) = callback.onFailure(call, t)
    })

    private fun json(body: Any) = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(body))

    private fun jsonOf(vararg fields: Pair<String, Any?>) = json(JsonObject().apply {
        fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v as String?) }
    })

    fun getUserDevices(callback: ResponseCallback) = devices.getUserDevices().send(callback)

    fun getDeviceDetail(deviceId: String, callback: ResponseCallback) = devices.getDeviceDetail(deviceId).send(callback)

    fun deleteUserDevice(deviceId: String, callback: ResponseCallback) = devices.deleteUserDevice(deviceId).send(callback)

    fun updateDeviceAlias(deviceId: String, alias: String, callback: ResponseCallback) =
        updateDeviceInfo(deviceId, alias, null, null, null, callback)

    fun updateDeviceInfo(
        deviceId: String, alias: String?, childrenMode: Boolean?, continousMode: Boolean?, zone: String?,
        callback: ResponseCallback
    ) = devices.updateDevice(deviceId, json(DeviceInfoBody(deviceId, alias, childrenMode, continousMode, zone))).send(callback)

    fun getClientInfo(clientId: String, callback: ResponseCallback) = devices.getClientInfo(clientId).send(callback)

    fun getDeviceCode(clientId: String, deviceId: String, callback: ResponseCallback) =
        auth.getAuthCode(jsonOf("client_id" to clientId, "device_id" to deviceId)).send(callback)

    fun getDeviceConfirm(deviceCode: String, callback: ResponseCallback) =
        auth.checkAuthCodeState(jsonOf("device_code" to deviceCode)).send(callback)

    fun getUserInfo(callback: ResponseCallback) = accounts.getUserInfo().send(callback)

    fun getWebAccounts(callback: ResponseCallback) = accounts.getWebAccounts().send(callback)

    fun getMusicControlState(deviceId: String, callback: ResponseCallback) = media.getPlayState(deviceId).send(callback)

    fun musicControlStop(deviceId: String, callback: ResponseCallback) = media.stopMusic(deviceId).send(callback)

    fun musicControlResume(deviceId: String, callback: ResponseCallback) = media.resumeMusic(deviceId).send(callback)

    fun musicControlPrevious(deviceId: String, callback: ResponseCallback) = media.playPrevMusic(deviceId).send(callback)

    fun musicControlNext(deviceId: String, callback: ResponseCallback) = media.playNextMusic(deviceId).send(callback)

    fun musicControlSetVolume(deviceId: String, volume: Int, callback: ResponseCallback) =
        media.adjustVolume(jsonOf("device_id" to deviceId, "volume" to volume)).send(callback)

    fun musicControlPlay(deviceId: String, mediaId: String, sourceType: String, callback: ResponseCallback) =
        media.playMusic(json(MusicBody(null, deviceId, mediaId, sourceType))).send(callback)

    fun musicControlPlayGroup(deviceId: String, mediaId: String?, groupId: String, callback: ResponseCallback) =
        media.playGroupMusic(jsonOf("device_id" to deviceId, "media_id" to mediaId, "group_id" to groupId)).send(callback)

    fun playPlaylist(deviceId: String, mediaId: String, callback: ResponseCallback) =
        media.playPlayList(json(PlaylistBody(deviceId, mediaId))).send(callback)

    fun getPlayList(deviceId: String, callback: ResponseCallback) = media.getPlayList(deviceId).send(callback)

    fun getSongs(groupId: String, page: Int, limit: Int, callback: ResponseCallback) =
        media.getSongs(groupId, page, limit).send(callback)

    fun getMusicGroups(deviceId: String, callback: ResponseCallback) = media.loadCategories(deviceId).send(callback)

    fun getGroupSection(sectionId: String, deviceId: String, callback: ResponseCallback) =
        media.getGroupsSection(sectionId, deviceId).send(callback)

    fun searchMusic(deviceId: String?, keyword: String, page: Int, limit: Int, callback: ResponseCallback) =
        media.search(deviceId, keyword, page, limit).send(callback)

    fun getTrainingPlanList(callback: ResponseCallback) = ifttts.getTrainingPlanList(callback)

    fun getPlanDetail(token: String, callback: ResponseCallback) = ifttts.getPlanDetail(token, callback)

    fun addTrainingPlan(token: String?, body: String, callback: ResponseCallback) = ifttts.addTrainingPlan(token, body, callback)

    fun deletePlan(tokens: List<String>, callback: ResponseCallback) = ifttts.deletePlan(tokens, callback)

    fun getPlanActionTypes(execType: String, callback: ResponseCallback) = ifttts.getPlanActionTypes(execType, callback)

    fun getPlanActionType(execType: String, actionType: String, callback: ResponseCallback) =
        ifttts.getPlanActionType(execType, actionType, callback)

    fun checkPlanValid(text: String, callback: ResponseCallback) = ifttts.checkPlanValid(text, callback)
}
