/*
 * Playlist request body pairing a device ID with a media ID, both required.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

internal data class PlaylistBody(
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("media_id") val mediaId: String
)
