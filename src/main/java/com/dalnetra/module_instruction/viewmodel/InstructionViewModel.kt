/*
 * Exposes the instruction repository's observable data to the UI and forwards user actions to it.
 * Each public LiveData is an identity Transformations.map over a repository LiveData, so values
 * pass through unchanged. Each method only calls a repository method and returns nothing, so any
 * outcome has to come back through a repository LiveData. Observers should be attached before
 * requests are made, since a mapped LiveData only takes values from its source while it has an
 * active observer.
 */
package com.dalnetra.module_instruction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_instruction.bean.InstructionData
import com.dalnetra.module_instruction.bean.InstructionOptType
import com.dalnetra.module_instruction.bean.InstructionResult
import com.dalnetra.module_instruction.bean.LocationChildBean
import com.dalnetra.module_instruction.repository.InstructionRepository

class InstructionViewModel(var repository: InstructionRepository) :
    XViewModel() {

    /**
     * The lambda returns its input, so each list the repository emits reaches observers as the
     * same object.
     */
    val instructionList: LiveData<List<InstructionData>> =
        Transformations.map(repository.instructionList) {
            return@map it
        }

    val addInstructionResult: LiveData<InstructionResult> =
        Transformations.map(repository.addInstructionResult) {
            return@map it
        }

    val delInstructionResult: LiveData<InstructionResult> =
        Transformations.map(repository.deleteInstructionResult) {
            return@map it
        }

    /**
     * Unlike the fields above, this and the following fields are var, so assigning a new LiveData
     * leaves existing observers attached to the old one.
     */
    var updateInstructionResult: LiveData<InstructionResult> =
        Transformations.map(repository.updateInstructionResult) {
            return@map it
        }

    var instructionDetail: LiveData<InstructionData> =
        Transformations.map(repository.instructionDetail) {
            return@map it
        }

    var instructionOptTypeList: LiveData<List<InstructionOptType>> =
        Transformations.map(repository.instructionOptTypeList) {
            return@map it
        }

    var operationTypeSelectValueMap: LiveData<HashMap<String, String>> =
        Transformations.map(repository.operationTypeSelectValueMap) {
            return@map it
        }

    var locationBean: LiveData<List<LocationChildBean>> =
        Transformations.map(repository.locationBean) {
            return@map it
        }

    fun getInstructionList() {
        repository.getInstructionList()
    }

    fun getInstructionDetail(token: String) {
        repository.getDetailInstruction(token)
    }

    /**
     * Both values are handed to the repository unchanged; this class does not read the position
     * itself.
     */
    fun deleteInstruction(token: String, position: Int) {
        repository.delInstruction(token, position)
    }


    // 获取指令可选项
    fun getInstructionTypeList(execType: String) {
        repository.getInstructionTypeList(execType)
    }

    fun getInstructionTypeDetail(execType: String, actionType: String) {
        repository.getInstructionTypeDetail(execType, actionType)
    }

    fun getAddressData() {
        repository.getLocationWhole()
    }

    /**
     * Like the other methods, this only delegates, so nothing here checks instructionData or
     * position first.
     */
    fun addInstruction(instructionData: InstructionData, position: Int) {
        repository.addInstruction(instructionData,position)
    }


}
