/*
 * Callbacks through which the presenter moves the screen between steps and fills in wallpapers,
 * the promoted app and errors.
 */
package app.theme.wallpaper

import app.MvpView
import com.dortanix.themes.root.network.data.InternalAd
import com.dortanix.themes.root.network.data.Theme

interface WallpaperView : MvpView<WallpaperPresenter?> {
    fun onStepChanged(type: Int)

    fun onMessage(message: String?)

    fun showBestApp(internalAd: InternalAd?)

    fun onAdTimeout()

    fun showWallpapers(wallpapers: MutableList<Theme>?)
}
