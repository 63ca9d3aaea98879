/*
 * Exposes the repository's anchor lists and follow/unfollow outcomes as LiveData, and passes load
 * and follow requests to the repository. The methods return nothing, so a view observes the fields
 * first and then calls a method; the result arrives later through the matching field.
 */
package com.dalnetra.module_skill.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.FocusResultBean
import com.dalnetra.module_skill.repository.AnchorRepository

/**
 * 技能页--歌手viewModel
 */
class AnchorViewModel(private val repository: AnchorRepository) : XViewModel() {

    /**
     * The identity map passes each repository value on unchanged, and the source is only observed
     * while this LiveData has an active observer.
     */
    val anchorList: LiveData<List<AnchorBean>> = Transformations.map(repository.anchorList) { it }

    val focusAnchorList: LiveData<List<AnchorBean>> =
        Transformations.map(repository.focusAnchorList) { it }

    /**
     * Follow and unfollow outcomes arrive on separate streams, so a view must observe both.
     */
    val focusResult: LiveData<FocusResultBean> = Transformations.map(repository.focusResult) { it }

    val unFocusResult: LiveData<FocusResultBean> =
        Transformations.map(repository.unFocusResult) { it }

    fun loadAnchorList() {
        repository.loadAnchorList()
    }

    fun loadFocusAnchorList() {
        repository.loadFocusAnchorList()
    }

    fun focusAnchor(id: Int, deviceId: String?, deviceName: String?, position: Int) {
        repository.focusAnchor(id, deviceId, deviceName, position)
    }

    fun unFocusAnchor(id: Int, position: Int) {
        repository.unFocusAnchor(id, position)
    }

}
