package com.dalnetra.module_instruction.bean

import java.io.Serializable

/**
 *
 * @Des    :指令操作
 */
data class InstructionOperation(
    var name: String?,
    var type: String?,
    //多轮对话名称
    var reply: List<String>?,
    var alias: String?,
    var clientDeviceId: String?,
    var tips: String?,
    var date: String?,
    var city: String?,
    var text: String?,
    var newsType: String?,
    var hobby: String?
) : Serializable
