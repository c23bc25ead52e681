/*
 * Parcelable record of one in-house ad mapped by Moshi from JSON; only its id is non-nullable.
 */
package com.dortanix.themes.root.network.data

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InternalAd(
    @field:Json(name = "id") val id: Int,
    @field:Json(name = "destination_url") val storeUrl: String?,
    @field:Json(name = "text") val text: String?,
    @field:Json(name = "image") val image: String?

) : android.os.Parcelable
