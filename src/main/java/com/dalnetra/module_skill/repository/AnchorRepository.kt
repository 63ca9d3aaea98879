/*
 * Fetches anchor lists and sends follow and unfollow requests through SkillApi, publishing each
 * outcome as LiveData rather than returning it. Each method builds its call from the injected
 * RequestServer and registers a SimpleCallback. Both the success and error branches write to the
 * same field, so an observer gets a value either way.
 */
package com.dalnetra.module_skill.repository

import androidx.lifecycle.MutableLiveData
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.FocusBean
import com.dalnetra.module_base.model.FocusResultBean
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_skill.api.SkillApi

class AnchorRepository(private val service: RequestServer) {
    /**
     * Holds the latest anchor list. It is set to an empty list on error, so an observer cannot
     * tell a failed load from an empty one.
     */
    val anchorList = MutableLiveData<List<AnchorBean>>()
    val focusAnchorList = MutableLiveData<List<AnchorBean>>()
    /**
     * Follow and unfollow outcomes go to separate fields, so each action can have its own
     * observer.
     */
    val focusResult = MutableLiveData<FocusResultBean>()
    val unFocusResult = MutableLiveData<FocusResultBean>()

    fun loadAnchorList() {
        service.getApiService(SkillApi::class.java).getAnchorList().observe(object : SimpleCallback<CommonEntry<List<AnchorBean>>>() {
            override fun onSuccess(t: CommonEntry<List<AnchorBean>>) {
                anchorList.value = t.entry
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                anchorList.value = arrayListOf()
            }
        })
    }

    fun loadFocusAnchorList() {
        service.getApiService(SkillApi::class.java).getFocusAnchorList().observe(object : SimpleCallback<CommonEntry<List<AnchorBean>>>() {
            override fun onSuccess(t: CommonEntry<List<AnchorBean>>) {
                focusAnchorList.value = t.entry
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                focusAnchorList.value = arrayListOf()
            }
        })
    }

    /**
     * position is never sent to the server. It is only copied into the FocusResultBean so the
     * caller can match the result to its row: position 3 comes back as 3 whether the call succeeds
     * or fails.
     */
    fun focusAnchor(id: Int, deviceId: String?, deviceName: String?, position: Int) {
        service.getApiService(SkillApi::class.java).focusAnchor(params = FocusBean(id, deviceId, deviceName)).observe(object : SimpleCallback<CommonEntry<Boolean>>() {
            override fun onSuccess(t: CommonEntry<Boolean>) {
                // A successful response can still carry false in entry. In that case the server's
                // message is passed on as the failure reason.
                if (t.entry) {
                    focusResult.value = FocusResultBean(true, null, position, id, null)
                } else {
                    focusResult.value = FocusResultBean(false, t.message, position, id, null)
                }
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable) {
                // Network or parse failures are reported the same way as a false entry, with the
                // exception message in place of the server's.
                focusResult.value = FocusResultBean(false, e.message, position, id, null)
            }
        })
    }

    fun unFocusAnchor(id: Int, position: Int) {
        service.getApiService(SkillApi::class.java).unFocusAnchor(params = FocusBean(id, null, null)).observe(object : SimpleCallback<CommonEntry<Boolean>>() {
            override fun onSuccess(t: CommonEntry<Boolean>) {
                if (t.entry) {
                    unFocusResult.value = FocusResultBean(true, null, position, id, null)
                } else {
                    unFocusResult.value = FocusResultBean(false, t.message, position, id, null)
                }
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable) {
                unFocusResult.value = FocusResultBean(false, e.message, position, id, null)
            }
        })
    }
}
