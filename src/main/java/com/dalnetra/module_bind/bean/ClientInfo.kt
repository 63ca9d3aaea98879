/*
 * Carries a client's image, name and id, mapped from snake_case JSON keys.
 */
package com.dalnetra.module_bind.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from these three properties.
 */
@Parcelize
data class ClientInfo(
    @SerializedName("client_image") val clientImage: String,
    @SerializedName("client_name") val clientName: String,
    @SerializedName("client_id") val clientId: String
) : Parcelable
