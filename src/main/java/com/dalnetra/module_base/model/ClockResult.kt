package com.dalnetra.module_base.model

/**
 * position defaults to -1, a value no list index can take.
 */
data class ClockResult(
        var code: String,
        var message: String,
        var position:Int=-1
)
