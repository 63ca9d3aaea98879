package com.dalnetra.module_base.model

/**
 * position defaults to -1 when the caller supplies none; message is never null. id is the
 * reminder's the call was for.
 */
data class LiveClockOperationResult(
    var result:Boolean,
    var message:String,
    var position:Int=-1,
    var id: String? = null
)
