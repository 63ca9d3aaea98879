/*
 * Declares Retrofit endpoints for the home detail, anchor follow and unfollow, and live alarm
 * actions. Each returns a ModulesObservableCall, so how the request runs depends on the registered
 * call adapter. Paths without a leading slash resolve against the base URL. Paths starting with a
 * slash resolve from the host root and drop any base path. addSingleAlert uses an absolute URL, so
 * it ignores the base URL.
 */
package com.dalnetra.module_main.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.FocusBean
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.net.ModulesObservableCall
import com.dalnetra.module_main.bean.HomeBean

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Default Content-Type values apply only to Kotlin callers. addSingleAlert needs an explicit
 * Authorization value and returns a bare ClockResult. setLiveClock leaves out a null deviceId or
 * deviceName from the query.
 */
interface HomeApi {


    /**
    主页
     */
    @GET("aibox/home/detail")
    fun getHomeData(
        @Header("Content-Type") contentType: String = "application/json",
        @Query("deviceId") id: String
    ): ModulesObservableCall<CommonEntry<HomeBean>>


    /**
    新增直播闹钟
     */
    @POST("https://home.iflyos.cn/web/alerts/single")
    fun addSingleAlert(
        @Header("Content-Type") contentType: String,
        @Header("Authorization") author: String,
        @Body params: SingleClockBean
    ): ModulesObservableCall<ClockResult>


    /**
     * 关注动作
     */
    @POST("/aibox/anchors/userFocus")
    fun focusAnchor(
        @Header("Content-Type") contentType: String = "application/json",
        @Body params: FocusBean
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 取消关注
     */
    @POST("/aibox/anchors/userUnfocus")
    fun unFocusAnchor(
        @Header("Content-Type") contentType: String = "application/json",
        @Body params: FocusBean
    ): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 直播间闹钟设置后调用
     */
    @GET("aibox/box/liveAlarmClock/afterAlarmClockSet")
    fun setLiveClock(
        @Header("Content-Type") contentType: String,
        @Query("livePlayId") id: Int,
        @Query("deviceId") deviceId: String?,
        @Query("deviceName") deviceName: String?
    ): ModulesObservableCall<CommonEntry<Boolean>>

}
