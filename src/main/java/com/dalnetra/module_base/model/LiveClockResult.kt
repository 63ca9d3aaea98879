/*
 * Pairs a success flag with an integer id, a position and an optional message.
 */
package com.dalnetra.module_base.model

data class LiveClockResult  (
    var result:Boolean,
    var id :Int,
    var position :Int,
    var msg:String? = null
)
