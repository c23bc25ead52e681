/*
 * Retrofit interface for the themes endpoint, where each call returns an RxJava Single that emits
 * one parsed response or an error. Both methods send the same JSON Accept and Content-Type
 * headers.
 */
package app.network.api

import com.dortanix.themes.root.network.data.Theme
import com.dortanix.themes.root.network.data.ThemeResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ThemeApi {
    @Headers(
        "Accept: application/json",
        "Content-Type: application/json; charset=utf-8")
    @GET("themes")
    fun getThemes(@Query("limit") limit: Int,
                 @Query("offset") offset: Int,
                 @Query("categories") category: Long,
                 @Query("dashboard") dashboard: Int,
                 @Query("ordering") order: String): Single<ThemeResponse>

    @Headers(
        "Accept: application/json",
        "Content-Type: application/json; charset=utf-8")
    /**
     * This is the same themes path as getThemes but filtered only by package_name. It is parsed as
     * a bare list of Theme rather than the ThemeResponse wrapper.
     */
    @GET("themes")
    fun getThemesByPackage(@Query("package_name") packageName: String): Single<List<Theme>>
}
