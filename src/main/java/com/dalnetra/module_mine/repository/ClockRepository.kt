/*
 * Wraps the alarm endpoints of UserApi for listing, creating, updating and deleting alarms, and
 * publishes each response into a MutableLiveData for observers. Every call builds a Bearer header
 * from the device_token value stored in SPUtils, gets the API from the injected RequestServer, and
 * subscribes with a SimpleCallback whose onSuccess writes the matching LiveData. Single and repeat
 * alarm saves share addAlertResult, so one stream carries both kinds of alarm and both create and
 * update outcomes. No call order is required: each method stands alone and rereads the token for
 * its own request.
 */
package com.dalnetra.module_mine.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.ClockBean
import com.dalnetra.module_base.model.ClockDetail
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.RepeatClockBean
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_mine.api.UserApi

/**
 * The RequestServer is a public var and is queried again on every request, so replacing it affects
 * only later calls.
 */
class ClockRepository(var service: RequestServer) {
    /**
     * Holds the last fetched alert list. It is written only on success, so after a failed fetch
     * observers keep the previous list.
     */
    val alertList = MutableLiveData<List<ClockDetail>>()
    fun getAlertList() {
        service.getApiService(UserApi::class.java)
            .run {
                val api = getAlertList(
                    "application/json",
                    "Bearer " + SPUtils.getData("device_token", "") as String
                )
                // Because of the safe call, if getAlertList returns null no request is observed
                // and alertList stays unchanged.
                api?.observe(object : SimpleCallback<ClockBean>() {
                    override fun onSuccess(t: ClockBean) {
                        alertList.value = t.alerts
                    }

                    // A failure only delegates to the base callback; no LiveData is touched here.
                    override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                        super.onError(e)
                    }
                })
            }
    }

    /**
     * Shared result for both addSingleAlert and addRepeatAlert, whether the server created the
     * alarm or updated it.
     */
    val addAlertResult = MutableLiveData<ClockResult>()
    fun addSingleAlert(context: Context, params: SingleClockBean) {
        // A present alert_id marks an existing alarm, so the update endpoint is used; a null id
        // means a new alarm goes to the add endpoint.
        if (params.alert_id != null) {
            service.getApiService(UserApi::class.java)
                .run {
                    val api = updateSingleAlert(
                        "application/json", "Bearer " + SPUtils.getData("device_token", "") as String,
                        params
                    )
                    api.observe(object : SimpleCallback<ClockResult>() {
                        override fun onSuccess(t: ClockResult) {
                            super.onSuccess(t)
                            addAlertResult.value = t
                        }

                        override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                            // The context is used only for this failure toast, which says that
                            // modifying the alarm failed; addAlertResult is not set on error.
                            ToastUtil.show(context,"修改闹钟失败")
                            super.onError(e)
                        }
                    })
                }
        } else {
            service.getApiService(UserApi::class.java)
                .run {
                    val api = addSingleAlert(
                        "application/json", "Bearer " + SPUtils.getData("device_token", "") as String,
                        params
                    )
                    api.observe(object : SimpleCallback<ClockResult>() {
                        override fun onSuccess(t: ClockResult) {
                            super.onSuccess(t)
                            addAlertResult.value = t
                        }

                        override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                            ToastUtil.show(context,"添加闹钟失败")
                            super.onError(e)
                        }
                    })
                }
        }
    }

    /**
     * Mirrors addSingleAlert for repeating alarms: the same alert_id rule chooses update or add,
     * the failure toasts are the same, and the result lands in the same addAlertResult.
     */
    fun addRepeatAlert(context: Context, params: RepeatClockBean) {
        if (params.alert_id != null) {
            service.getApiService(UserApi::class.java)
                .run {
                    val api = updateRepeatAlert(
                        "application/json", "Bearer " + SPUtils.getData("device_token", "") as String,
                        params
                    )
                    api.observe(object : SimpleCallback<ClockResult>() {
                        override fun onSuccess(t: ClockResult) {
                            super.onSuccess(t)
                            addAlertResult.value = t
                        }

                        override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                            ToastUtil.show(context,"修改闹钟失败")
                            super.onError(e)
                        }
                    })
                }
        } else {
            service.getApiService(UserApi::class.java)
                .run {
                    val api = addRepeatAlert(
                        "application/json", "Bearer " + SPUtils.getData("device_token", "") as String,
                        params
                    )
                    api.observe(object : SimpleCallback<ClockResult>() {
                        override fun onSuccess(t: ClockResult) {
                            super.onSuccess(t)
                            addAlertResult.value = t
                        }

                        override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                            ToastUtil.show(context,"添加闹钟失败")
                            super.onError(e)
                        }
                    })
                }
        }
    }

    val deleteAlertResult = MutableLiveData<ClockResult>()
    /**
     * Unlike the other calls, deleteAlert is sent with only the Bearer token and the id, without a
     * content-type argument.
     */
    fun deleteAlert(id: String, position: Int) {
        service.getApiService(UserApi::class.java)
            .run {
                val api = deleteAlert(
                    "Bearer " + SPUtils.getData("device_token", "") as String,
                    id
                )
                // Success stamps the result before publishing it, so observers get the position
                // and the id together; on error nothing is published.
                api.observe(object : SimpleCallback<ClockResult>() {
                    override fun onSuccess(t: ClockResult) {
                        super.onSuccess(t)
                        // The caller's list position and the clock's id are copied onto the
                        // result; the observer removes the row with that id.
                        t.position = position
                        t.id = id
                        deleteAlertResult.value = t
                    }

                    override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                        super.onError(e)
                    }
                })
            }
    }
}
