/*
 * Running this swaps the loading image out for the wallpapers view by setting both views'
 * visibility.
 */
package app.theme.wallpaper

import android.view.View

class LoadingSwapRunnable(private val activity: MainActivity2): Runnable {

    override fun run() {
        activity.loadingScreenImage.visibility = View.GONE
        activity.wallpapers.visibility = View.VISIBLE
    }
}
