/*
 * Reaches WallpapersActivity the way a user does: MainActivity loads wallpapers from a local theme
 * API server, its rlWallpaper entry is clicked, and the intent it starts builds the activity under
 * test. WallpaperShadow stands in for WallpaperManager.setStream by decoding the applied image
 * into a static field, and wallpaper() reads that bitmap's top-left pixel as the colour that was
 * set. Grid cells are laid out by hand and tapped with real touch events. Dialogs are read back
 * through ShadowDialog, and timed steps are driven by idling the main looper.
 */
package com.dortanix.themes.root.ui.wallpapers

import android.app.WallpaperManager
import android.graphics.*
import android.graphics.drawable.*
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.theme.wallpaper.MainActivity2
import app.wallpapers.helpers.ThemeKeys
import app.wallpapers.ui.*
import com.dortanix.themes.MainActivity
import com.google.android.gms.ads.*
import com.google.android.gms.ads.formats.*
import com.messenger.sms.grim.reaper.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog
import testsupport.*
import java.io.InputStream
import java.time.Duration

/** Robolectric 4.18.1's ShadowWallpaperManager fails on SDK 35 (NoClassDefFoundError): this records the bitmap. */
@Implements(WallpaperManager::class)
class WallpaperShadow {
    @Implementation
    protected fun setStream(data: InputStream, crop: Rect?, backup: Boolean, which: Int): Int {
        set = BitmapFactory.decodeStream(data); return 1
    }

    /**
     * Static so the test can read what the activity set; open() clears it before each scenario.
     */
    companion object { var set: Bitmap? = null }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [WallpaperShadow::class])
class WallpapersActivityTest {
    /**
     * Started in the field initialiser, so each test instance has its own running server until
     * stop().
     */
    private val server = startThemeApi()
    /**
     * Assigned in open() to the loader the activity creates, so tests can deliver ads to it.
     */
    private lateinit var loader: AdLoader
    /**
     * Expected solid colour for each theme id's icon, used for both the applied wallpaper and,
     * halved, the thumbnails.
     */
    private val icon = mapOf(1 to Color.RED, 3 to Color.BLUE, 4 to Color.YELLOW)

    @After
    fun stop() = server.stop()

    /**
     * Waits for at least three wallpaper items before clicking the entry. The lifecycle is split
     * so that AdLoader.last is captured right after create().
     */
    private fun open(): WallpapersActivity {
        WallpaperShadow.set = null
        defaultPrefs().edit().putBoolean(ThemeKeys.TERMS, true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(idleUntil { MainActivity2.wallpaperItems.size >= 3 })
        main.findViewById<View>(R.id.rlWallpaper).performClick()
        val c = Robolectric.buildActivity(WallpapersActivity::class.java, shadowOf(main).nextStartedActivity).create()
        loader = AdLoader.last!!
        return c.start().postCreate(null).resume().visible().get()
    }

    /**
     * measure(0, 0) followed by a 1000 x 4000 layout makes the RecyclerView bind and attach its
     * cells without a window; the returned list is its attached children.
     */
    private fun cells(a: WallpapersActivity) = a.findViewById<RecyclerView>(R.id.rvWallpapers).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 4000); (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * A down at (5, 5) and an up 9 ms later deliver a tap to the ripple view through its touch
     * handling rather than through performClick.
     */
    private fun tap(cell: View) = cell.findViewById<View>(R.id.ripple).run {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun looper() = shadowOf(Looper.getMainLooper())

    private fun text(d: android.app.Dialog) = d.findViewById<TextView>(R.id.tvDownloading).text.toString()

    private fun wallpaper() = WallpaperShadow.set?.getPixel(0, 0)

    @Test
    fun gridShowsThumbnailsAndTapsSelectTheirWallpaper() {
        val a = open()
        val items = MainActivity2.wallpaperItems
        var cells = cells(a)
        assertEquals(items.size, cells.size)
        val ivs = cells.map { it.findViewById<ImageView>(R.id.ivBackground) }
        // A cell's image must be set exactly when its item has a thumbnail; the wait polls until
        // every cell agrees.
        assertTrue(idleUntil { items.indices.all { (items[it].thumbnail == null) == (ivs[it].drawable == null) } })
        // thumbnails are their icon's colour at half intensity
        items.forEachIndexed { i, t -> if (t.thumbnail != null) assertEquals(icon[t.id]!! and 0xFF808080.toInt(), (ivs[i].drawable as BitmapDrawable).bitmap.getPixel(1, 1)) }
        // The second round reverses the shared list and notifies the adapter, so each preview's
        // apply listener has to hold the item now at that position, not the first binding's item.
        repeat(2) {
            cells.forEachIndexed { i, c ->
                tap(c)
                assertSame(items[i], (shadowOf(dialog().findViewById<View>(R.id.btnApplyWallpaper)).onClickListener as ApplyClickListener).theme)
            }
            items.reverse()
            a.findViewById<RecyclerView>(R.id.rvWallpapers).adapter!!.notifyDataSetChanged()
            cells = cells(a)
        }
        // Before any ad arrives, ad_container holds exactly one child: the activity's
        // nativeAdView.
        a.findViewById<ViewGroup>(R.id.ad_container).run { assertEquals(1, childCount); assertSame(a.nativeAdView, getChildAt(0)) }
        val video = VideoController()
        loader.deliver(object : UnifiedNativeAd() {
            override fun getHeadline() = "Ad"
            override fun getBody() = null
            override fun getCallToAction() = null
            override fun getIcon() = null
            override fun getPrice() = null
            override fun getStore() = null
            override fun getAdvertiser() = null
            override fun getStarRating() = null
            override fun getVideoController() = video
            override fun destroy() {}
        })
        // An ad with a VideoController gets a VideoEndListener as its lifecycle callbacks.
        assertTrue(video.videoLifecycleCallbacks is VideoEndListener)
        assertTrue(a.findViewById<ViewGroup>(R.id.fl_adplaceholder).getChildAt(0) is UnifiedNativeAdView)
    }

    @Test
    fun applyShowsInterstitialOnceThenSetsWallpaper() {
        val a = open()
        val items = MainActivity2.wallpaperItems
        val cells = cells(a)
        tap(cells[0])
        val preview = dialog()
        preview.findViewById<View>(R.id.btnApplyWallpaper).performClick()
        // Apply closes the preview and stores the item's icon URL as pendingWallpaperUrl; the
        // interstitial counts as shown only after idling.
        assertFalse(preview.isShowing)
        assertEquals(items[0].icon, a.pendingWallpaperUrl)
        assertFalse(a.adShown)
        assertTrue(idleUntil { a.adShown })
        val d = dialog()
        assertTrue(d.isShowing)
        assertEquals("Downloading...", text(d))
        assertTrue((d.findViewById<View>(R.id.ivLoading).background as AnimationDrawable).isRunning)
        // The downloaded icon becomes the wallpaper, so its pixel must be the colour mapped to the
        // item's id.
        assertTrue(idleUntil { wallpaper() != null })
        assertEquals(icon[items[0].id], wallpaper())
        // 3900 ms more of looper time leaves the text unchanged, and 100 ms after that it reads
        // Wallpaper set!, with the loading image gone and close shown.
        looper().idleFor(Duration.ofMillis(3900))
        assertEquals("Downloading...", text(d))
        looper().idleFor(Duration.ofMillis(100))
        assertEquals("Wallpaper set!", text(d))
        assertEquals(View.GONE, d.findViewById<View>(R.id.ivLoading).visibility)
        d.findViewById<View>(R.id.btnCloseDialog).apply { assertTrue(isShown) }.performClick()
        assertFalse(d.isShowing)
        // A second apply shows the downloading dialog straight away and sets the new wallpaper,
        // while pendingWallpaperUrl still holds the first item's icon.
        tap(cells[1])
        dialog().findViewById<View>(R.id.btnApplyWallpaper).performClick()
        assertEquals("Downloading...", text(dialog()))
        assertTrue(dialog().isShowing)
        assertTrue(idleUntil { wallpaper() == icon[items[1].id] })
        assertEquals(items[0].icon, a.pendingWallpaperUrl)
    }

    @Test
    fun failedDownloadShowsErrorAndClose() {
        val a = open()
        var thrown: Throwable? = null
        val old = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions on any thread are captured, so the failed download can be shown to
        // throw nothing; the old handler is restored before the asserts.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown = e }
        // Stopping the server after open() leaves the list loaded, so only the wallpaper download
        // fails.
        server.stop()
        tap(cells(a)[0])
        dialog().findViewById<View>(R.id.btnApplyWallpaper).performClick()
        assertTrue(idleUntil { a.adShown })
        val d = dialog()
        // This wait's result is not asserted; the checks after 5 s more of looper time require
        // that the error text and close button are still showing.
        idleUntil { text(d) == "Wallpaper could not be set" }
        looper().idleFor(Duration.ofSeconds(5))
        Thread.setDefaultUncaughtExceptionHandler(old)
        assertTrue(d.isShowing)
        assertEquals("Wallpaper could not be set", text(d))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.btnCloseDialog).visibility)
        assertNull(wallpaper())
        assertNull(thrown)
    }
}
