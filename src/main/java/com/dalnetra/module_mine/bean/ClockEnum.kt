/*
 * Lists the alarm repeat types and maps a string to one of them, falling back to NONE.
 */
package com.dalnetra.module_mine.bean

enum class ClockEnum{
    NONE,
    DAILY,WORKDAY,RESTDAY,
    WEEKLY,WEEKDAY,WEEKEND,
    MONTHLY,
    YEARLY;
    companion object {
        /**
         * 通过枚举的值获取枚举，无法识别时返回NONE
         */
        fun valueToEnum(repeatType: String): ClockEnum {
            var ce: ClockEnum
            try {
                // valueOf is case-sensitive, so "daily" maps to NONE.
                ce = valueOf(repeatType)
            } catch (e: IllegalArgumentException) {
                ce = NONE
            }
            return ce
        }
    }
}
