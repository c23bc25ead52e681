/*
 * Parcelable theme entry mapped by Moshi, holding its id, store link, thumbnail, icon and a
 * nullable list of InternalAd.
 */
package com.dortanix.themes.root.network.data

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Theme(
    @field:Json(name = "id") val id: Int,

    @field:Json(name = "store_link") val storeUrl: String?,

    @field:Json(name = "thumbnail") val thumbnail: String?,

    @field:Json(name = "icon") val icon: String?,

    @field:Json(name = "account_internal_ads") val internalAds: List<InternalAd>?

) : android.os.Parcelable
