package com.dalnetra.module_instruction.bean

/**
 *
 * @Des    :弹窗类型
 */
data class InstructionOptTypeColumn(
    var column: String?,
    var items: Any?,
    var name: String?,
    var type: String?
)
