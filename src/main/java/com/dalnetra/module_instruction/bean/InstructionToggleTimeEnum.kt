/*
 * Names the repeat schedules an instruction can use, turns stored text into them, and maps each
 * schedule to a display label.
 */
package com.dalnetra.module_instruction.bean

enum class InstructionToggleTimeEnum {
    NONE, DAILY, WORKDAY, RESTDAY, MONTHLY, YEARLY, WEEKDAY, WEEKEND;

    companion object {
        fun valueToEnum(repeatType: String): InstructionToggleTimeEnum {
            return try {
                // Matching is exact and case-sensitive, so any unmatched string, such as "daily",
                // yields NONE instead of throwing.
                valueOf(repeatType)
            } catch (e: IllegalArgumentException) {
                NONE
            }
        }

        fun getValueDesc(enum: InstructionToggleTimeEnum): String {
            // Because this when is exhaustive, a new constant won't compile until it is given a
            // label.
            return when (enum) {
                NONE -> "单次"
                DAILY -> "每天"
                WORKDAY -> "法定工作日"
                RESTDAY -> "法定节假日"
                MONTHLY -> "每月"
                YEARLY -> "每年"
                WEEKDAY -> "周一至周五"
                WEEKEND -> "周末"
            }
        }
    }
}
