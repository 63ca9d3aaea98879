/*
 * Device settings update keyed by device_id, with optional alias, mode flags and zone.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are mutable var properties.
 */
internal data class DeviceInfoBody(
        @SerializedName("device_id")
        var deviceId: String,
        var alias: String?,
        @SerializedName("children_mode")
        var childrenMode: Boolean?,
        @SerializedName("continous_mode")
        var continousMode: Boolean?,
        var zone: String?
)
