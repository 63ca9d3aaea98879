package com.dalnetra.module_base.model

/**
 * position defaults to -1, a value no list index can take. id is the deleted clock's, set by the
 * delete call.
 */
data class ClockResult(
        var code: String,
        var message: String,
        var position:Int=-1,
        var id: String? = null
)
