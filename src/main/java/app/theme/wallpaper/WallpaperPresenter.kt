/*
 * Started once to load what the wallpaper view shows.
 */
package app.theme.wallpaper

interface WallpaperPresenter {
    fun start()
}
