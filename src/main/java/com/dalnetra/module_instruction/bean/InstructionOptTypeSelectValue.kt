package com.dalnetra.module_instruction.bean

import java.io.Serializable

/**
 * @Des    :具体一个录入项
 */
data class InstructionOptTypeSelectValue(
    var value: String?,
    var name: String?,
    var alias: String?,
    var clientDeviceId: String?,
    var status: String?,
    var selectStatus: Boolean = false
) : Serializable
