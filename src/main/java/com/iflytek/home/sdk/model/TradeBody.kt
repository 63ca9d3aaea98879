package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * 订单详情
 */
data class TradeBody(
    @SerializedName("trade_no") var tradeNo: String,
    @SerializedName("pay_channel") var payChannel: String,
    @SerializedName("device_id") var deviceId: String
)
