package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * 支付创建订单返回结果
 */

data class TradeData(
    @SerializedName("pay_form") var payForm: String,
    @SerializedName("pay_sign") var paySign: String,              // 签名参数
    @SerializedName("nonce_str") var nonceStr: String,            // 签名参数
    @SerializedName("appid") var appId: String,                   // 唯一标识
    @SerializedName("prepay_id") var prepayId: String,            // 签名参数
    @SerializedName("partner_id") var partnerId: String,          // 商户号
    @SerializedName("timestamp") var timestamp: String            // 签名参数
)
