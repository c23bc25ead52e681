package com.dortanix.themes.root.network.data

import kotlinx.android.parcel.Parcelize

/**
 * Each field reads the serialized key given in name, so storeUrl comes from destination_url; the
 * string keys may be absent and then read as null.
 */
@Parcelize
data class InternalAd(
    @field:c.g.a.n(name = "id") val id: Int,
    @field:c.g.a.n(name = "destination_url") val storeUrl: String?,
    @field:c.g.a.n(name = "text") val text: String?,
    @field:c.g.a.n(name = "image") val image: String?

) : android.os.Parcelable
