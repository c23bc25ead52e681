/*
 * When run, this sets the loading image to gone and makes the wallpapers view visible, with no
 * other effect.
 */
package app.theme.wallpaper

import android.view.View

class PlaceholderSwapRunnable(private val activity:MainActivity2):Runnable {

    override fun run() {
        activity.loadingScreenImage.visibility = View.GONE
        activity.wallpapers.visibility = View.VISIBLE
    }
}
