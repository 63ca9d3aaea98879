/*
 * Exposes the skill list, live list and clock-setting outcomes from the repository as LiveData,
 * and forwards each request to the repository. Every method returns nothing; its outcome is
 * delivered later on the matching field. Observers must therefore attach before a load or clock
 * call if they are to see the result.
 */
package com.dalnetra.module_skill.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.model.LiveClockResult
import com.dalnetra.module_base.model.LiveDetail
import com.dalnetra.module_base.model.SingleClockBean
import com.dalnetra.module_base.model.SkillBean
import com.dalnetra.module_skill.repository.SkillRepository

/**
 * 技能页viewModel
 */
class SkillViewModel(private val repository: SkillRepository) : XViewModel() {

    val skillList: LiveData<List<SkillBean>> = Transformations.map(repository.skillList) { it }

    val liveList: LiveData<List<LiveDetail>> = Transformations.map(repository.liveList) { it }

    /**
     * Each field is an identity map, so it re-emits repository values unchanged, and only while
     * something observes it.
     */
    val setClockResult: LiveData<LiveClockResult> = Transformations.map(repository.setClockResult) { it }

    val addAlertResult: LiveData<ClockResult> = Transformations.map(repository.addAlertResult) { it }

    fun loadSkillList() {
        repository.loadSkillList()
    }

    fun loadLiveList() {
        repository.loadLiveList()
    }

    fun setLiveClock(id: Int) {
        repository.setLiveClock(id)
    }

    /**
     * The position is handed to the repository alongside the clock parameters.
     */
    fun addSingleAlert(params: SingleClockBean, position: Int) {
        repository.addSingleAlert(params, position)
    }
}
