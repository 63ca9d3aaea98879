/*
 * Declares Retrofit endpoints for listing, inspecting, validating, adding and deleting IFTTT
 * plans, and for loading the action types a plan can use. Every call returns the body as a String.
 * Retrofit URL-encodes @Path values, so a token that contains a slash is sent as one escaped
 * segment.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path

interface IftttsApi {
    /**
     * 获取IFTTT 列表
     */
    @GET("/sdk/v1/ifttts")
    fun getTrainingPlanList(): Call<String>

    /**
     * 获取IFTTT 详情,包含AREA
     */
    @GET("/sdk/v1/ifttts/{token}")
    fun getPlanDetail(
        @Path("token") token: String
    ): Call<String>

    /**
     * 删除计划
     */
    @HTTP(method = "DELETE", path = "/sdk/v1/ifttts", hasBody = true)
    fun deletePlan(
        @Body body: RequestBody
    ): Call<String>

    /**
     * 获取可配置的所有actionType 和对应配置
     */
    @GET("/web/ifttt/actionTypes/{execType}")
    fun getPlanActionTypes(
        @Path("execType") execType: String
    ): Call<String>


    @GET("/sdk/v1/ifttt/actionTypes/{execType}/{actionType}")
    fun getPlanActionType(
        @Path("execType") execType: String,
        @Path("actionType") actionType: String
    ): Call<String>


    /**
     * This uses POST rather than GET, so that a body can be sent along with the three path values
     * that select the exec type, the action type and the IoT device.
     */
    @POST("/sdk/v1/ifttt/actionTypes/{execType}/{actionType}/{iot_device_id}")
    fun getPlanMoreItem(
        @Path("execType") execType: String,
        @Path("actionType") actionType: String,
        @Path("iot_device_id") iotId: String,
        @Body body: RequestBody
    ): Call<String>

    @POST("/sdk/v1/ifttt/check")
    fun checkPlanValid(
        @Body body: RequestBody
    ): Call<String>

    @POST("/sdk/v1/ifttt/{token}")
    fun addTrainingPlan(
        @Path("token") token: String?,
        @Body body: RequestBody
    ): Call<String>


}
