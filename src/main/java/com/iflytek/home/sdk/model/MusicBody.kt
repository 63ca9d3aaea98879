/*
 * Gson-serialized music request with a tag, device and media item, all nullable.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * sourceType defaults to null when omitted.
 */
internal data class MusicBody(
        @SerializedName("tag_id") val tagId: Int?,
        @SerializedName("device_id") val deviceId: String?,
        @SerializedName("media_id") val mediaId: String?,
        @SerializedName("source_type") val sourceType: String? = null
)
