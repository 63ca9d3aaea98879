/*
 * Serializable data class holding a chosen date, or a repeat rule given as weekdays, date text,
 * date number and type.
 */
package com.dalnetra.module_base.model

import java.io.Serializable
import java.util.Date

data class DateBean(
        var repeat: Boolean, //是否重复
        var date: Date?,
        var dateString: String?,
        var repeat_weekdays: IntArray?,
        var repeat_text: String?, //文字描述
        var repeat_date: String?,
        var repeat_date_number: Int?,
        var repeat_type: String?
) : Serializable
