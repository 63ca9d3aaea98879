/*
 * Declares the Retrofit endpoints behind the user profile screens: feature switches, the upgrade
 * check, alarm list, create, edit and delete calls, alert sounds, live alarm clocks, account
 * cancellation, logout and device unbinding. Every method returns a ModulesObservableCall. Calls
 * to the app's own backend wrap their data in a CommonEntry envelope, while the alert endpoints
 * return ClockBean, ClockResult or AlertSoundBean directly. The alert endpoints use absolute URLs,
 * so Retrofit ignores the base URL for them, and the caller must supply the Authorization header
 * on each call. Backend calls take no token parameter, and most require the caller to pass
 * Content-Type; getVisible defaults it to application/json.
 */
package com.dalnetra.module_mine.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.ClockBean
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.LiveClockDetail
import com.dalnetra.module_base.model.RepeatClockBean
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.model.UpgradeModel
import com.dalnetra.module_base.net.ModulesObservableCall
import com.dalnetra.module_mine.bean.AlertSoundBean
import com.dalnetra.module_mine.bean.MineInvisibleBean
import com.dalnetra.module_mine.bean.UnbindBean

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Relative paths such as "aibox/global/switch" are appended to the base URL's path, while paths
 * that start with a slash, such as "/usercenter/login/intelligence/cancel" and
 * "/aibox/box/liveAlarmClock/update/current", resolve from the host root. The two forms reach
 * different URLs only when the base URL has a path segment, so keep the existing form when editing
 * a path.
 */
interface UserApi {

    /**
     * 获取指定模块的开关状态
     */
    @GET("aibox/global/switch")
    fun getIotVisible(
        @Header("Content-Type") contentType: String,
        @Query("moduleName") moduleName: String
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 获取是否开启智能家居以及自定义指令、指令条数限制
     */
    @GET("aibox/global/switch/all")
    fun getVisible(@Header("Content-Type") contentType: String = "application/json"): ModulesObservableCall<CommonEntry<MineInvisibleBean>>

    /**
     * 版本升级
     */
    @GET("ai/android.js")
    fun checkUpgrade(@Query("timestamp") time: Long): ModulesObservableCall<CommonEntry<UpgradeModel>>?

    /**
     * 查询闹钟列表
     */
    @GET("https://home.iflyos.cn/web/alerts")
    fun getAlertList(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String
    ): ModulesObservableCall<ClockBean>?

    /**
     * 添加单次闹钟
     */
    @POST("https://home.iflyos.cn/web/alerts/single")
    fun addSingleAlert(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Body params: SingleClockBean
    ): ModulesObservableCall<ClockResult>

    /**
     * 添加重复闹钟
     */
    @POST("https://home.iflyos.cn/web/alerts/repeat")
    fun addRepeatAlert(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Body params: RepeatClockBean
    ): ModulesObservableCall<ClockResult>

    /**
     * 编辑单次闹钟
     */
    @POST("https://home.iflyos.cn/web/alerts/update_single")
    fun updateSingleAlert(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Body params: SingleClockBean
    ): ModulesObservableCall<ClockResult>

    /**
     * 编辑重复闹钟
     */
    @POST("https://home.iflyos.cn/web/alerts/update_repeat")
    fun updateRepeatAlert(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Body params: RepeatClockBean
    ): ModulesObservableCall<ClockResult>

    /**
     * 根据alertId删除闹钟
     */
    @HTTP(
        method = "DELETE",
        path = "https://home.iflyos.cn/web/alerts/{alert_id}",
        hasBody = true
    )
    @Headers("Content-Type:application/json")
    fun deleteAlert(
        @Header("Authorization") author: String,
        @Path("alert_id") alert_id: String
    ): ModulesObservableCall<ClockResult>

    /**
     * 账户注销
     */
    @POST("/usercenter/login/intelligence/cancel")
    fun deleteUser(): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 解绑设备
     */
    @POST("aibox/device/unbind")
    fun unBindDevice(
        @Header("Content-Type") contentType: String,
        @Body params: UnbindBean
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 退出登录
     */
    @POST("usercenter/login/logout")
    fun logout(): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 查询直播闹钟
     */
    @GET("aibox/box/liveAlarmClock/list/current")
    fun getLiveAlarmClock(
        @Header("Content-Type") contentType: String,
        @Query("deviceId") deviceId: String,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): ModulesObservableCall<CommonEntry<List<LiveClockDetail>>>?

    /**
     * 关闭直播闹钟
     */
    @POST("aibox/box/liveAlarmClock/delete/current")
    fun deleteLiveClock(
        @Header("Content-Type") contentType: String,
        @Body params: Map<String, String>
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 修改直播闹钟状态
     */
    @POST("/aibox/box/liveAlarmClock/update/current")
    fun updateLiveClock(
        @Header("Content-Type") contentType: String,
        @Body params: Map<String, String>
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 查询闹钟铃声列表
     */
    @GET("https://home.iflyos.cn/web/alerts/sounds")
    fun getAlertSoundList(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String
    ): ModulesObservableCall<AlertSoundBean>?
}
