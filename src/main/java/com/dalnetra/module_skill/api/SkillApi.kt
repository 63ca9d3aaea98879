/*
 * Declares Retrofit endpoints for skills, single alerts, alarm-linked live broadcasts and
 * following anchors. Each method returns a ModulesObservableCall typed to its parsed response.
 * Every server call except the alert uses CommonEntry as that type, while addSingleAlert returns a
 * bare ClockResult from a separate absolute host. The header comment on setLiveClock places it
 * after an alarm is set, so callers pair it with a successful addSingleAlert.
 */
package com.dalnetra.module_skill.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.FocusBean
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.model.SkillBean
import com.dalnetra.module_base.net.ModulesObservableCall

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit resolves paths in three ways here: absolute URLs like the alert endpoint ignore the
 * base URL entirely, paths starting with "/" replace any path segment of the base URL, and bare
 * "aibox/..." paths append to it. A change to the base URL can therefore move these groups
 * differently. Content-Type is always sent as an explicit header. The anchor methods default it to
 * "application/json", while the skill, alert and live methods make callers pass it. addSingleAlert
 * also needs the caller to supply the Authorization header value.
 */
interface SkillApi {


    //----------- 技能API --------//

    /**
     * 获取技能
     * GetSkill
     */
    @GET("aibox/skills/list")
    fun getSkillList(@Header("Content-Type") contentType: String): ModulesObservableCall<CommonEntry<List<SkillBean>>>


    //----------- 闹钟API --------//

    /**
     * 添加闹钟
     * AddSingleAlert
     */
    @POST("https://home.iflyos.cn/web/alerts/single")
    fun addSingleAlert(@Header("Content-Type") contentType: String,
                       @Header("Authorization") author: String,
                       @Body params: SingleClockBean): ModulesObservableCall<ClockResult>



    //----------- 直博相关API --------//

    /**
     * 设置单个闹钟后配置直播
     * AliveByClock
     * aibox/box/liveAlarmClock/afterAlarmClockSet
     */
    @GET("aibox/box/liveAlarmClock/afterAlarmClockSet")
    fun setLiveClock(@Header("Content-Type") contentType: String,
                     @Query("livePlayId") id: Int): ModulesObservableCall<CommonEntry<Boolean>>

    /**
     * 直播开播列表
     * AliveLIst
     * aibox/box/liveAlarmClock/list
     */
    @GET("aibox/box/liveAlarmClock/list")
    fun getLiveList(@Header("Content-Type")contentType:String): ModulesObservableCall<CommonEntry<List<LiveDetail>>>

    /**
     * 获取主播用户列表
     * AudioBookAnchorList
     * aibox/anchors/withUser/list
     */
    @GET("aibox/anchors/withUser/list")
    fun getAnchorList(@Header("Content-Type") contentType: String = "application/json"):ModulesObservableCall<CommonEntry<List<AnchorBean>>>


    /**
     * 已关注的主播列表
     * AudioBookFocuAnchorList
     * /aibox/anchors/userFocused/list
     */
    @GET("/aibox/anchors/userFocused/list")
    fun getFocusAnchorList(@Header("Content-Type") contentType: String = "application/json"):ModulesObservableCall<CommonEntry<List<AnchorBean>>>


    /**
     * 关注主播
     * AudioBookFocuAnchor
     * /aibox/anchors/userFocus
     */
    @POST("/aibox/anchors/userFocus")
    fun focusAnchor(@Header("Content-Type") contentType: String = "application/json",
                    @Body params: FocusBean):ModulesObservableCall<CommonEntry<Boolean>>


    /**
     * 取消关注主博
     * AudioBookUnFocuAnchor
     * /aibox/anchors/userUnfocus
     */
    @POST("/aibox/anchors/userUnfocus")
    fun unFocusAnchor(@Header("Content-Type") contentType: String = "application/json",
                    @Body params: FocusBean):ModulesObservableCall<CommonEntry<Boolean>>


}
