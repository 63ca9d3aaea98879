/*
 * Holds home screen state: each public LiveData mirrors a repository LiveData, and each method
 * forwards its arguments unchanged to the repository call of the same name. Callers call a method,
 * such as getHomeData or focusAnchor, then observe the matching field (homeData, focusResult) for
 * the outcome, since none of the methods returns a value. The position argument, and for follow
 * calls the AnchorBean, is passed along with each request, so the result can be tied back to the
 * item that started it.
 */
package com.dalnetra.module_main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.FocusResultBean
import com.dalnetra.module_base.model.LiveClockResult
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_main.bean.HomeBean
import com.dalnetra.module_main.repository.HomeRepository

class HomeViewModel(
    private val repository: HomeRepository
) : XViewModel() {
    //首页数据
    val homeData: LiveData<HomeBean> = Transformations.map(repository.homeData) { it }
    //设置闹钟和提醒
    val setClockResult: LiveData<LiveClockResult> = Transformations.map(repository.setClockResult) { it }
    //设置闹钟和提醒 在不确定是闹钟 还是 提醒的时候
    val addAlertResult: LiveData<ClockResult> = Transformations.map(repository.addAlertResult) { it }
    //关注主播
    val focusResult: LiveData<FocusResultBean> = Transformations.map(repository.focusResult) { it }
    //取消关注
    val unFocusResult: LiveData<FocusResultBean> = Transformations.map(repository.unFocusResult) { it }

    /**
     * 获取首页数据
     * @param deviceId String
     */
    fun getHomeData(deviceId: String) {
        repository.getHomeData(deviceId)
    }

    /**
     * 设置直播闹钟
     */
    fun setLiveClock(livePlayId: Int, deviceId: String?, deviceName: String?, position: Int) {
        // The result arrives through setClockResult.
        repository.setLiveClock(livePlayId,deviceId, deviceName, position)
    }

    /**
     * 不确定是提醒还是闹钟时添加
     */
    fun addSingleAlert(params: SingleClockBean, position: Int) {
        // The result arrives through addAlertResult, not setClockResult.
        repository.addSingleAlert(params,position)
    }

    /**
     * 关注主播
     */
    fun focusAnchor(id: Int, deviceId: String?, deviceName: String?, position: Int, anchorBean: AnchorBean) {
        repository.focusAnchor(id, deviceId, deviceName, position, anchorBean)
    }

    /**
     * 取消关注
     */
    fun unFocusAnchor(id: Int, position: Int, anchorBean: AnchorBean) {
        // Unlike focusAnchor, no device id or name is sent; the result arrives through
        // unFocusResult.
        repository.unFocusAnchor(id, position, anchorBean)
    }
}
