/*
 * Loads skill and live-stream lists, sends a live reservation and adds a single alert through
 * SkillApi. Each method creates its call from the injected RequestServer, and a SimpleCallback
 * writes the outcome into the matching LiveData field. The list loads fall back to an empty list
 * on error. Only addSingleAlert adds a bearer token, read from SPUtils under device_token.
 */
package com.dalnetra.module_skill.repository

import androidx.lifecycle.MutableLiveData
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.LiveClockResult
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.model.SkillBean
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_skill.api.SkillApi

class SkillRepository(private val service: RequestServer) {
    val skillList = MutableLiveData<List<SkillBean>>()
    val liveList = MutableLiveData<List<LiveDetail>>()
    val setClockResult = MutableLiveData<LiveClockResult>()
    val addAlertResult = MutableLiveData<ClockResult>()

    /*
     * 获取技能列表
     * */
    fun loadSkillList() {
        service.getApiService(SkillApi::class.java).getSkillList("application/json").observe(object : SimpleCallback<CommonEntry<List<SkillBean>>>() {
            override fun onSuccess(t: CommonEntry<List<SkillBean>>) {
                skillList.value = t.entry
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                skillList.value = arrayListOf()
            }
        })
    }

    /*
     * 获取直播列表
     * */
    fun loadLiveList() {
        service.getApiService(SkillApi::class.java).getLiveList("application/json").observe(object : SimpleCallback<CommonEntry<List<LiveDetail>>>() {
            override fun onSuccess(t: CommonEntry<List<LiveDetail>>) {
                liveList.value = t.entry
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                liveList.value = arrayListOf()
            }
        })
    }

    /*
     * 设置直播预约
     * */
    fun setLiveClock(id: Int) {
        service.getApiService(SkillApi::class.java).setLiveClock("application/json", id).observe(object : SimpleCallback<CommonEntry<Boolean>>() {
            override fun onSuccess(t: CommonEntry<Boolean>) {
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
            }
        })
    }

    /**
     * position is not sent with the request. It is set on the returned ClockResult so the observer
     * knows which item the alert belongs to.
     */
    fun addSingleAlert(params: SingleClockBean, position: Int) {
        val call = service.getApiService(SkillApi::class.java)
            .addSingleAlert("application/json", "Bearer ${SPUtils.getData("device_token", "") as String}", params)

        call.observe(object : SimpleCallback<ClockResult>() {
            override fun onSuccess(t: ClockResult) {
                super.onSuccess(t)
                // The response object itself is changed and then published, so observers see the
                // position on the same ClockResult.
                t.position = position
                addAlertResult.value = t
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                super.onError(e)
                // On error, a locally built ClockResult with a fixed code and message is
                // published, and no position is set on it.
                addAlertResult.value = ClockResult(code = "1234", message = "设置闹钟失败")
            }
        })
    }
}
