/*
 * Gson-serialized collection request carrying a like type, tag, album, one media ID or a list of
 * them.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * All fields are nullable, so any may be left null.
 */
internal data class CollectionBody(
        @SerializedName("like_type") val likeType: String?,
        @SerializedName("media_id") val mediaId: String?,
        @SerializedName("source_type") val sourceType: String?,
        val business: String?,
        @SerializedName("tag_id") val tagId: Int?,
        @SerializedName("album_id") val albumId: String?,
        @SerializedName("media_ids") val mediaIds: ArrayList<String>?
)
