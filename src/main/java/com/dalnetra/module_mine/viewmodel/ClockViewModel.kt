/*
 * Exposes ClockRepository's alert list and its add and delete results to the UI. Each LiveData
 * field is an identity Transformations.map of a repository LiveData, so values pass through
 * unchanged as read-only LiveData. The functions only forward requests. Callers observe the
 * fields, then call getAlertList, addSingleAlert, addRepeatAlert or deleteAlert, and the results
 * arrive through the observed fields.
 */
package com.dalnetra.module_mine.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.ClockDetail
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.RepeatClockBean
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_mine.repository.ClockRepository

class ClockViewModel(var repository: ClockRepository) : XViewModel() {


    val alertList: LiveData<List<ClockDetail>> = Transformations.map(repository.alertList) { it }


    fun getAlertList() {
        repository.getAlertList()
    }


    val addAlertResult: LiveData<ClockResult> = Transformations.map(repository.addAlertResult) { it }

    fun addSingleAlert(context: Context, params: SingleClockBean) {
        repository.addSingleAlert(context, params)
    }

    fun addRepeatAlert(context: Context, params: RepeatClockBean) {
        repository.addRepeatAlert(context, params)
    }


    val deleteAlertResult: LiveData<ClockResult> = Transformations.map(repository.deleteAlertResult) { it }

    /**
     * id and position are forwarded unchanged to the repository.
     */
    fun deleteAlert(id: String, position: Int) {
        repository.deleteAlert(id, position)
    }

}
