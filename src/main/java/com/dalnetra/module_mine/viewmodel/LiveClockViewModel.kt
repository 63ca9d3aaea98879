/*
 * Exposes LiveClockRepository's list, delete and update results as read-only LiveData through
 * identity maps, and forwards list, delete and update requests unchanged. Results reach the UI
 * only through the observed fields, not through return values.
 */
package com.dalnetra.module_mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.LiveClockDetail
import com.dalnetra.module_base.model.LiveClockOperationResult
import com.dalnetra.module_mine.repository.LiveClockRepository

class LiveClockViewModel(var repository: LiveClockRepository) : XViewModel() {

    val alertList: LiveData<List<LiveClockDetail>> = Transformations.map(repository.liveClockList) { it }

    val deleteLiveClockResult: LiveData<LiveClockOperationResult> =
        Transformations.map(repository.deleteClockResult) { it }

    /**
     * Declared var unlike the other fields, so it can be reassigned, and observers attached to an
     * earlier value would not see a replacement.
     */
    var updateLiveClockResult: LiveData<LiveClockOperationResult> =
        Transformations.map(repository.updateClockResult) { it }

    /**
     * pageNo and pageSize are passed through as given.
     */
    fun getLiveClockList(pageNo: Int, pageSize: Int) {
        repository.getLiveClockList(pageNo, pageSize)
    }

    fun deleteLiveClock(id: String, position: Int) {
        repository.delLiveClock(id, position)
    }

    /**
     * All four strings and position are forwarded in the same order to updateLiveClock.
     */
    fun updateLiveClock(
        id: String,
        remindFrequencyType: String,
        advanceRemindTime: String,
        remindTime: String,
        position: Int
    ) {
        repository.updateLiveClock(
            id, remindFrequencyType, advanceRemindTime, remindTime, position
        )
    }

}
