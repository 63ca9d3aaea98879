/*
 * Mutable holder of a code, flag, description and TradeData payload.
 */
package com.iflytek.home.sdk.model

data class Trade (
    var code: Int,
    var flag: Boolean,
    var data: TradeData,
    var desc: String
)
