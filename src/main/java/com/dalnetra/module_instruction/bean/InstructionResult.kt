/*
 * Pairs a required code with an optional message; position stays -1 unless set.
 */
package com.dalnetra.module_instruction.bean

data class InstructionResult(
    var code: String,
    var message: String?,
    //指令在列表中从上到下顺序
    var position: Int = -1
)
