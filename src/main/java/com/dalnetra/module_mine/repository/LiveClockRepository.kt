/*
 * Fetches, deletes and updates live alarm clocks through UserApi, and turns each response into a
 * value on one of three LiveData fields. These requests carry no Bearer token: the list call sends
 * the current device id from getCurDeviceId, while delete and update send a string map as the
 * request body. Delete and update results are wrapped in LiveClockOperationResult with a success
 * flag, a message and the caller's list position, so the screen can act on the right row. Errors
 * are published too, which lets observers tell a failure from an empty result.
 */
package com.dalnetra.module_mine.repository

import androidx.lifecycle.MutableLiveData

import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.LiveClockDetail
import com.dalnetra.module_base.model.LiveClockOperationResult
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_base.utils.getCurDeviceId
import com.dalnetra.module_mine.api.UserApi

/**
 * 获取实况闹钟接口
 * 修改闹钟接口
 * 删除闹钟接口
 */
class LiveClockRepository(
    var service: RequestServer
) {
    // 实况闹钟列表
    val liveClockList = MutableLiveData<List<LiveClockDetail>?>()
    /**
     * pageNo and pageSize are forwarded unchanged, so any paging arithmetic is the caller's job.
     * Each page replaces the previous value rather than being appended to it.
     */
    fun getLiveClockList(pageNo: Int, pageSize: Int) {
        val deviceId = getCurDeviceId()
        service.getApiService(UserApi::class.java)
            .getLiveAlarmClock(
                contentType = "application/json",
                deviceId = deviceId,
                pageNo = pageNo,
                pageSize = pageSize
            )
            ?.observe(object : SimpleCallback<CommonEntry<List<LiveClockDetail>>>() {
                override fun onSuccess(t: CommonEntry<List<LiveClockDetail>>) {
                    liveClockList.value = t.entry
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    // Posting null on failure lets observers tell an error apart from a successful
                    // but empty list.
                    liveClockList.value = null
                }

            })

    }

    // 删除闹钟接口
    val deleteClockResult = MutableLiveData<LiveClockOperationResult?>()
    fun delLiveClock(id: String, position: Int) {
        // The id travels as the only entry of a map body.
        val map = mapOf("id" to id)
        service.getApiService(UserApi::class.java)
            .deleteLiveClock(
                "application/json",
                map
            )
            ?.observe(object : SimpleCallback<CommonEntry<Boolean>>() {
                override fun onSuccess(t: CommonEntry<Boolean>) {
                    super.onSuccess(t)
                    // The success flag comes from the server's entry, and the id is passed back so
                    // the row can be matched. The message is the fixed success text whatever entry
                    // holds.
                    val result = LiveClockOperationResult(
                        t.entry,
                        "删除成功",
                        position,
                        id
                    )
                    deleteClockResult.value = result
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    // On error the exception's message is used when present, otherwise a fixed
                    // system-error text; no id is passed here.
                    val result = LiveClockOperationResult(
                        false,
                        e?.message ?: "系统错误",
                        position
                    )
                    deleteClockResult.value = result
                }

            })
    }

    var updateClockResult = MutableLiveData<LiveClockOperationResult?>()
    fun updateLiveClock(
        id: String,
        remindFrequencyType: String,
        advanceRemindTime: String,
        remindTime: String,
        position: Int
    ) {
        // All four values are sent as strings, keyed by the server's field names.
        val map = mapOf(
            "id" to id,
            "remindFrequencyType" to remindFrequencyType,
            "advanceRemindTime" to advanceRemindTime,
            "remindTime" to remindTime
        )
        service.getApiService(UserApi::class.java)
            .updateLiveClock(
                "application/json",
                map
            )
            ?.observe(object : SimpleCallback<CommonEntry<Boolean>>() {
                override fun onSuccess(t: CommonEntry<Boolean>) {
                    super.onSuccess(t)
                    // The update result carries only the position, not the id, so observers find
                    // the row by its position.
                    val result = LiveClockOperationResult(
                        t.entry,
                        "修改成功",
                        position
                    )
                    updateClockResult.value = result
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    val result = LiveClockOperationResult(
                        false,
                        e?.message ?: "系统错误",
                        position
                    )
                    updateClockResult.value = result
                }
            })
    }

}
