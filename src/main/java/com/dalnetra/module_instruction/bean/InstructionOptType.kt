package com.dalnetra.module_instruction.bean

import java.io.Serializable

/**
 * 指令dialog类型
 */
data class InstructionOptType(
    var value: String?,
    var text: String?,
    var name: String?
) : Serializable
