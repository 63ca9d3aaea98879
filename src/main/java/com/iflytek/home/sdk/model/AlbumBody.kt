/*
 * Album or media request for one device; Gson writes snake_case keys through @SerializedName.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Only albumId and mediaId may be null.
 */
internal data class AlbumBody(
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("album_id") val albumId: String?,
        @SerializedName("media_id") val mediaId: String?,
        @SerializedName("source_type") val sourceType: String,
        val business: String
)
