/*
 * Sends the home screen's network requests through HomeApi and posts each outcome to its own
 * MutableLiveData for observers. Each method gets the API from the injected RequestServer, sends
 * one request, and in its SimpleCallback turns both success and failure into a value of that
 * LiveData. Observers therefore see errors on the same stream as results. List positions, ids and
 * beans passed in by callers are echoed back in the result objects, so an observer can match a
 * reply to the item that started it.
 */
package com.dalnetra.module_main.repository

import androidx.lifecycle.MutableLiveData
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.FocusBean
import com.dalnetra.module_base.model.FocusResultBean
import com.dalnetra.module_base.model.LiveClockResult
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_main.api.HomeApi
import com.dalnetra.module_main.bean.HomeBean

class HomeRepository(private val service: RequestServer) {

    /**
     * Holds the parsed home data. On failure it holds a HomeBean built only from the error
     * message.
     */
    val homeData = MutableLiveData<HomeBean>()
    val setClockResult = MutableLiveData<LiveClockResult>()
    val addAlertResult = MutableLiveData<ClockResult>()
    val focusResult = MutableLiveData<FocusResultBean>()
    val unFocusResult = MutableLiveData<FocusResultBean>()

    fun getHomeData(deviceId: String) {
        service.getApiService(HomeApi::class.java)
            .getHomeData("application/json", deviceId)
            .observe(object : SimpleCallback<com.dalnetra.lib_net.entry.CommonEntry<HomeBean>>() {
                override fun onSuccess(t: com.dalnetra.lib_net.entry.CommonEntry<HomeBean>) {
                    homeData.value = t.entry
                }
                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    homeData.value = HomeBean(e?.message)
                }
            })
    }

    fun setLiveClock(livePlayId: Int, deviceId: String?, deviceName: String?, position: Int) {
        service.getApiService(HomeApi::class.java)
            .setLiveClock("application/json", livePlayId, deviceId, deviceName)
            .observe(object : SimpleCallback<com.dalnetra.lib_net.entry.CommonEntry<Boolean>>() {
                override fun onSuccess(t: com.dalnetra.lib_net.entry.CommonEntry<Boolean>) {
                    // The server's boolean entry and message are paired with livePlayId and
                    // position, so the observer can update the matching row.
                    setClockResult.value = LiveClockResult(t.entry, livePlayId, position, t.message)
                }
                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    // A failed request is posted as an unsuccessful LiveClockResult with the
                    // throwable's message, not dropped.
                    setClockResult.value = LiveClockResult(false, livePlayId, position, e?.message)
                }
            })
    }

    fun addSingleAlert(params: SingleClockBean, position: Int) {
        service.getApiService(HomeApi::class.java)
            .addSingleAlert(
                "application/json",
                "Bearer ${SPUtils.getData("device_token", "") as String}",
                params
            )
            .observe(object : SimpleCallback<ClockResult>() {
                override fun onSuccess(t: ClockResult) {
                    super.onSuccess(t)
                    // The server result has no list index, so position is written onto it before
                    // it is posted.
                    t.position = position

                    addAlertResult.value = t
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                    super.onError(e)
                    // On error, a ClockResult with a fixed code and message is posted instead of
                    // the throwable's message.
                    addAlertResult.value = ClockResult("1234", "设置闹钟失败")
                }
            })
    }

    /**
     * The position and anchorBean values are not sent to the server. They are only echoed back in
     * the FocusResultBean.
     */
    fun focusAnchor(id: Int, deviceId: String?, deviceName: String?, position: Int, anchorBean: AnchorBean) {
        service.getApiService(HomeApi::class.java)
            .focusAnchor(params = FocusBean(id, deviceId, deviceName))
            .observe(object : SimpleCallback<com.dalnetra.lib_net.entry.CommonEntry<Boolean>>() {
                override fun onSuccess(t: com.dalnetra.lib_net.entry.CommonEntry<Boolean>) {
                    // A false entry means the server refused the follow, and its message is passed
                    // on as the failure reason.
                    if(t.entry) {
                        focusResult.value = FocusResultBean(true, null, position, id, anchorBean)
                    } else {
                        focusResult.value = FocusResultBean(false, t.message, position, id, anchorBean)
                    }
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    focusResult.value = FocusResultBean(false, e.message, position, id, anchorBean)
                }
            })
    }

    fun unFocusAnchor(id: Int, position: Int, anchorBean: AnchorBean) {
        // Unfollowing sends only the anchor id, with device id and device name left null.
        service.getApiService(HomeApi::class.java)
            .unFocusAnchor(params = FocusBean(id, null, null))
            .observe(object : SimpleCallback<com.dalnetra.lib_net.entry.CommonEntry<Boolean>>() {
                override fun onSuccess(t: com.dalnetra.lib_net.entry.CommonEntry<Boolean>) {
                    // The unfollow result is handled the same way as a follow: true gives success
                    // with no message, and false carries the server's message.
                    if(t.entry) {
                        unFocusResult.value = FocusResultBean(true, null, position, id, anchorBean)
                    } else {
                        unFocusResult.value = FocusResultBean(false, t.message, position, id, anchorBean)
                    }
                }

                override fun onError(e: ExceptionHandler.ResponseThrowable) {
                    unFocusResult.value = FocusResultBean(false, e.message, position, id, anchorBean)
                }
            })
    }

}
