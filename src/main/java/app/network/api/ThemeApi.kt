package app.network.api

import com.dortanix.themes.root.network.data.Theme
import com.dortanix.themes.root.network.data.ThemeResponse
import d.b.i_2
import i.b.d_2
import i.b.h_2
import i.b.p

interface ThemeApi {
    @h_2(
        "Accept: application/json",
        "Content-Type: application/json; charset=utf-8")
    @d_2("themes")
    fun getThemes(@p("limit") num: Int,
                 @p("offset") num2: Int,
                 @p("categories") category: Long,
                 @p("dashboard") dashboard: Int,
                 @p("ordering") order: String): i_2<ThemeResponse>

    /**
     * Same "themes" path as getThemes, filtered by package_name and read as a bare list rather
     * than a ThemeResponse.
     */
    @h_2(
        "Accept: application/json",
        "Content-Type: application/json; charset=utf-8")
    @d_2("themes")
    fun getThemesByPackage(@p("package_name") packageName: String): i_2<List<Theme>>
}
