package com.dalnetra.module_base.utils

import com.dalnetra.module_base.model.MusicStatusBean

/**
 * Receives the current music state; fail does nothing by default.
 */
interface MusicStatusListener {

    fun success(bean: MusicStatusBean)

    fun fail() {}

}
