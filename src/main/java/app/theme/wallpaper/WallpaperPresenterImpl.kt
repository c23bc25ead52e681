/*
 * Runs two theme API requests together through Single.zip on the io scheduler and delivers the
 * combined pair to the view on the main thread. On success the view gets the wallpaper list and
 * the first internal ad of the first theme for this package. On failure it gets the error message
 * and an ad timeout instead.
 */
package app.theme.wallpaper

import android.content.Context
import app.network.api.ThemeApi
import com.dortanix.themes.root.network.data.Theme
import com.dortanix.themes.root.network.data.ThemeResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * Loads the wallpapers and this theme's promoted app, then moves the view from the loading
 * screen to the apply screen (step 2), also when loading failed.
 */
class WallpaperPresenterImpl(
    private val context: Context,
    private val view: WallpaperView,
    private val api: ThemeApi
) : WallpaperPresenter {

    override fun start() {
        // If either request fails, zip fails as a whole, so partial results are never shown.
        Single.zip(
            api.getThemes(LIMIT, 0, WALLPAPERS_CATEGORY, 0, "-id"),
            api.getThemesByPackage(context.packageName),
            BiFunction<ThemeResponse, List<Theme>, Pair<List<Theme>, List<Theme>>> { wallpapers, themes ->
                Pair(wallpapers.themes.orEmpty(), themes)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (wallpapers, themes) ->
                view.showWallpapers(wallpapers.toMutableList())
                // Both firstOrNull calls turn an empty theme list or an empty ad list into null.
                view.showBestApp(themes.firstOrNull()?.internalAds?.firstOrNull())
                view.onStepChanged(2)
            }, { error ->
                view.onMessage(error.message)
                view.onAdTimeout()
                view.onStepChanged(2)
            })
    }

    companion object {
        const val LIMIT = 20
        const val WALLPAPERS_CATEGORY = 2L
    }
}
