package com.iflytek.home.sdk.client

import com.iflytek.home.sdk.api.IftttsApi
import com.iflytek.home.sdk.callback.ResponseCallback

/**
 * Callback-based mirror of IftttsApi. Callers pass plain strings and a token list instead of a
 * RequestBody, and results come back through ResponseCallback rather than a Call. getIftttsApi is
 * nullable, so callers must handle a missing instance.
 */
interface Ifttts {

    /**
     * Get the training plan List
     */
    fun getTrainingPlanList(callback: ResponseCallback)

    /**
     * Get the Training Plan Detail
     */
    fun getPlanDetail(token: String, callback: ResponseCallback)

    /**
     * delete Plan
     */
    fun deletePlan(tokens: List<String>, callback: ResponseCallback)

    /**
     * Get the Plan ActionTypes
     */
    fun getPlanActionTypes(execType: String, callback: ResponseCallback)

    /**
     * Get the Plan ActionType
     */
    fun getPlanActionType(execType: String, actionType: String, callback: ResponseCallback)

    /**
     * Get the Plan More Item
     */
    fun getPlanMoreItem(
        execType: String,
        actionType: String,
        iotId: String,
        body: String,
        callback: ResponseCallback
    )

    /**
     * check Plan Valid
     */
    fun checkPlanValid(text: String, callback: ResponseCallback)


    /**
     * Add Training Plan
     */
    fun addTrainingPlan(token: String?, body: String, callback: ResponseCallback)

    /**
     * ifttts Api
     */
    fun getIftttsApi(): IftttsApi?
}
