/*
 * When run, this hides the loading image and shows the wallpapers view, changing visibility only.
 */
package app.theme.wallpaper

import android.view.View

class AdSwapRunnable(private val activity: MainActivity2): Runnable {

    override fun run() {
        activity.loadingScreenImage.visibility = View.GONE
        activity.wallpapers.visibility = View.VISIBLE
    }
}
