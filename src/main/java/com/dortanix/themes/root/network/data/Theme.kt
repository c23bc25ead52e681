package com.dortanix.themes.root.network.data

import kotlinx.android.parcel.Parcelize

/**
 * storeUrl maps to store_link, and internalAds may be null when account_internal_ads is missing.
 */
@Parcelize
data class Theme(
    @field:c.g.a.n(name = "id") val id: Int,

    @field:c.g.a.n(name = "store_link") val storeUrl: String?,

    @field:c.g.a.n(name = "thumbnail") val thumbnail: String?,

    @field:c.g.a.n(name = "icon") val icon: String?,

    @field:c.g.a.n(name = "account_internal_ads") val internalAds: List<InternalAd>?

) : android.os.Parcelable
