/*
 * Serializable execution details: repeat settings, date, time, timestamp and wake-up words, which
 * default to empty.
 */
package com.dalnetra.module_instruction.bean

import java.io.Serializable

data class InstructionExecData(
    var repeat_type: String?,
    var selectDate: String?,
    var time: String?,
    var timestamp: Long?,
    var repeat_date_number: Int?,
    var repeat_date: String?,
    var wakeUpWord: List<String>? = ArrayList()
) : Serializable {
}
