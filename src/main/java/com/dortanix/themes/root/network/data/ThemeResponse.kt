/*
 * Moshi wrapper for a response whose "results" array holds Theme entries.
 */
package com.dortanix.themes.root.network.data

import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ThemeResponse(
    @field:Json(name = "results") val themes: List<Theme>?
) : android.os.Parcelable
