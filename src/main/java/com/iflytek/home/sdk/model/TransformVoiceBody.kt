/*
 * Gson-mapped body pairing a device id with a nullable voice id.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * A null voiceId is left out of JSON under Gson's default settings.
 */
data class TransformVoiceBody(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("voice_id")
    val voiceId: String?
)
