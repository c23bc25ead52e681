/*
 * Drives MainActivity under Robolectric against a local theme API server started before each test
 * and stopped after, checking which screen is visible (terms, loading, apply or download) and
 * which activity it starts. The helpers launch a fully set up activity, read a view's visibility,
 * click by id and take the next started intent from the activity's shadow. applyScreen accepts the
 * terms in the default preferences first, so launch goes straight on to the apply screen. Network
 * and timed work are waited out with idleUntil, which advances the main looper in 50 ms steps, or
 * by idling the looper for an exact duration so a delay is crossed.
 */
package com.dortanix.themes

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import app.ads.NativeAdView
import app.onboard.di.ApiConfig
import app.theme.wallpaper.MainActivity2
import app.wallpapers.helpers.ThemeKeys
import com.dortanix.themes.root.ui.FAQActivity
import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.messenger.sms.grim.reaper.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.*
import themeapi.ThemeApiServer
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * promotedAppWithoutAdOrUrlDoesNothing replaces this with its own server, so stop() acts on
     * whichever server the field holds when the test ends.
     */
    private lateinit var server: ThemeApiServer
    /**
     * The activity expected to start inside the SMS app: package SMS_APP, conversation list class.
     */
    private val smsList = ComponentName(SMS_APP, "org.smssecure.smssecure.ConversationListActivity")

    @Before fun start() { server = startThemeApi() }
    @After fun stop() = server.stop()

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity has
     * already run its launch logic, including any redirect and finish().
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == VISIBLE
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only what was started
     * since the previous call, and null when nothing was.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity
    /**
     * Clears the active network only while block runs, then puts back the earlier NetworkInfo so
     * later steps in the same test are online again.
     */
    private fun MainActivity.offline(block: () -> Unit) {
        val cm = getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        block()
        shadowOf(cm).setActiveNetworkInfo(net)
    }
    /**
     * With TERMS already true, the terms screen is skipped; the assertion fails the test if
     * apply_screen is not visible within idleUntil's default 10 s.
     */
    private fun applyScreen(): MainActivity {
        defaultPrefs().edit().putBoolean(ThemeKeys.TERMS, true).commit()
        return launch().also { a -> assertTrue(idleUntil { a.shown(R.id.apply_screen) }) }
    }
    /**
     * Registers a made-up store activity for exactly this VIEW intent, so once
     * checkActivities(true) is on, starting this URI succeeds while any unregistered intent fails.
     */
    private fun handles(a: MainActivity, uri: String) = shadowOf(a.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.A" } })

    /**
     * The redirect needs both conditions. With FIRST_INSTALL_KEY set and the SMS app installed,
     * launch starts its conversation list with started_from_theme and this package name, then
     * finishes. Removing the package, or clearing the key while the package is back, leaves the
     * terms screen up with nothing started.
     */
    @Test
    fun returningUserOpensSmsAppElseTerms() {
        installPackage(SMS_APP)
        defaultPrefs().edit().putBoolean(ThemeKeys.FIRST_INSTALL_KEY, true).commit()
        var a = launch()
        val i = a.started()
        assertEquals(smsList, i.component)
        assertTrue(i.getBooleanExtra("started_from_theme", false))
        assertEquals(a.packageName, i.getStringExtra("packageName"))
        assertTrue(a.isFinishing)
        shadowOf(a.packageManager).removePackage(SMS_APP)
        a = launch()
        assertTrue(a.shown(R.id.terms_screen) && !a.isFinishing && a.started() == null)
        installPackage(SMS_APP)
        defaultPrefs().edit().remove(ThemeKeys.FIRST_INSTALL_KEY).commit()
        a = launch()
        assertTrue(a.shown(R.id.terms_screen) && !a.isFinishing && a.started() == null)
    }

    /**
     * Continue stores TERMS and swaps the terms screen for the loading screen; the fresh launch at
     * the end shows that the stored flag keeps the terms screen from returning.
     */
    @Test
    fun continueAcceptsTermsAndStartsMainFlowOnce() {
        val a = launch()
        a.click(R.id.btnContinue)
        assertTrue(defaultPrefs().getBoolean(ThemeKeys.TERMS, false))
        assertTrue(!a.shown(R.id.terms_screen) && a.shown(R.id.loading_screen))
        assertFalse(launch().shown(R.id.terms_screen))
    }

    /**
     * Each link starts FAQActivity with its own screen extra; that same intent then builds a
     * FAQActivity, whose tvFaq must show the matching string resource.
     */
    @Test
    fun termsAndPrivacyOpenFaqWithTheirText() {
        val a = launch()
        for ((id, screen, text) in listOf(Triple(R.id.tvTerms, "terms", R.string.terms_text),
                Triple(R.id.tvPrivacy, "privacy", R.string.privacy_text))) {
            a.click(id)
            val i = a.started()
            assertEquals(FAQActivity::class.java.name, i.component!!.className)
            assertEquals(screen, i.getStringExtra("screen"))
            val faq = Robolectric.buildActivity(FAQActivity::class.java, i).setup().get()
            assertEquals(a.getString(text), faq.findViewById<TextView>(R.id.tvFaq).text.toString())
        }
    }

    /**
     * NATIVE graphics mode gives real bitmap decoding, so the preview's pixel colour can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loadingGivesWayToApplyWithServedWallpapersAndPromotedApp() {
        defaultPrefs().edit().putBoolean(ThemeKeys.TERMS, true).commit()
        // create() alone stops before start and resume, which lets the test see the loading screen
        // before any served data arrives.
        val c = Robolectric.buildActivity(MainActivity::class.java).create()
        assertTrue(c.get().shown(R.id.loading_screen) && !c.get().shown(R.id.apply_screen))
        val a = c.start().resume().visible().get()
        assertTrue(idleUntil { a.shown(R.id.apply_screen) })
        assertFalse(a.shown(R.id.loading_screen))
        // wallpaperItems is read through the MainActivity2 class rather than an instance; the
        // assertion fixes both which ids were served and their order, 4 down to 1.
        assertEquals(listOf(4, 3, 2, 1), MainActivity2.wallpaperItems.map { it.id })
        val preview = a.findViewById<ImageView>(R.id.best_theme_preview)
        assertTrue(idleUntil { preview.drawable != null })
        // The decoded preview must be magenta at pixel (10, 10), the colour of the promoted image
        // as served.
        assertEquals(Color.MAGENTA, (preview.drawable as BitmapDrawable).bitmap.getPixel(10, 10))
    }

    /**
     * With the server down, loading still ends on the apply screen, with an empty wallpaper list.
     * rlWallpaper stays hidden until 2000 ms of looper time lets it replace loading_preview.
     */
    @Test
    fun serverDownStillShowsApplyScreen() {
        server.stop()
        val a = applyScreen()
        assertTrue(MainActivity2.wallpaperItems.isEmpty())
        assertFalse(a.shown(R.id.rlWallpaper))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertTrue(a.shown(R.id.rlWallpaper) && !a.shown(R.id.loading_preview))
    }

    /**
     * AdLoader.last is read right after create(), so the test holds the loader this activity
     * built; the ad it then delivers has only a headline.
     */
    @Test
    fun nativeAdLoadedOrFailedAndDelayedSwap() {
        defaultPrefs().edit().putBoolean(ThemeKeys.TERMS, true).commit()
        val c = Robolectric.buildActivity(MainActivity::class.java).create()
        val loader = AdLoader.last!!
        val a = c.start().resume().visible().get()
        loader.deliver(object : UnifiedNativeAd() {
            override fun getHeadline() = "Flash ad"
            override fun getBody(): String? = null
            override fun getCallToAction(): String? = null
            override fun getIcon(): NativeAd.Image? = null
            override fun getPrice(): String? = null
            override fun getStore(): String? = null
            override fun getAdvertiser(): String? = null
            override fun getStarRating(): Double? = null
            override fun getVideoController(): VideoController? = null
            override fun destroy() {}
        })
        // The delivered ad is inflated into fl_adplaceholder as a UnifiedNativeAdView whose
        // headline view carries the ad's text.
        val ad = a.findViewById<ViewGroup>(R.id.fl_adplaceholder).getChildAt(0) as UnifiedNativeAdView
        assertEquals("Flash ad", (ad.headlineView as TextView).text)
        assertTrue(idleUntil { a.findViewById<ViewGroup>(R.id.ad_container).getChildAt(0) is NativeAdView })
        assertTrue(a.shown(R.id.loading_preview) && !a.shown(R.id.rlWallpaper))
        // After an ad has loaded, loading_preview keeps covering rlWallpaper until 3000 ms of
        // looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(a.shown(R.id.rlWallpaper) && !a.shown(R.id.loading_preview))
    }

    /**
     * The first two clicks do not show the download screen at once; it appears only after idling.
     * Back returns to the apply screen, and a later click shows the download screen without any
     * wait.
     */
    @Test
    fun applyShowsDownloadScreenOrOpensSmsApp() {
        var a = applyScreen()
        a.click(R.id.btnApply)
        a.click(R.id.btnApply)
        assertFalse(a.shown(R.id.download_screen))
        assertTrue(idleUntil { a.shown(R.id.download_screen) })
        assertFalse(a.shown(R.id.apply_screen))
        a.onBackPressed()
        assertTrue(a.shown(R.id.apply_screen) && !a.shown(R.id.download_screen))
        a.click(R.id.btnApply)
        assertTrue(a.shown(R.id.download_screen))

        // With the SMS app installed, apply sets FIRST_INSTALL_KEY (asynchronously, hence the
        // wait) and starts the conversation list. A repeat click starts it again.
        installPackage(SMS_APP)
        a = applyScreen()
        a.click(R.id.btnApply)
        assertTrue(idleUntil { defaultPrefs().getBoolean(ThemeKeys.FIRST_INSTALL_KEY, false) })
        assertEquals(smsList, a.started().component)
        a.click(R.id.btnApply)
        assertEquals(smsList, a.started().component)
    }

    @Test
    fun installOpensStoreOnlyWithNetwork() {
        val a = applyScreen()
        a.click(R.id.btnApply)
        assertTrue(idleUntil { a.shown(R.id.download_screen) })
        // While offline, install shows the no_internet toast, starts nothing and keeps the
        // activity open.
        a.offline {
            a.click(R.id.btnInstall)
            assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
            assertTrue(a.started() == null && !a.isFinishing)
        }
        // From here an intent with no resolver makes startActivity throw, so each install click is
        // preceded by a handles registration.
        shadowOf(a.application).checkActivities(true)
        val web = "https://play.google.com/store/apps/details?id=$SMS_APP"
        // With only the web store URL resolvable, the click opens it and finishes the activity.
        handles(a, web)
        a.click(R.id.btnInstall)
        assertEquals(web, a.started().dataString)
        assertTrue(a.isFinishing)
        // Once the market URI resolves as well, the same click starts that one, so it takes
        // precedence when both can be handled.
        handles(a, "market://details?id=$SMS_APP")
        a.click(R.id.btnInstall)
        assertEquals("market://details?id=$SMS_APP", a.started().dataString)
    }

    @Test
    fun promotedAppOpensAdUrl() {
        val a = applyScreen()
        val url = "https://play.google.com/store/apps/details?id=$SMS_APP"
        // Activity checking is still off, so the click starts the ad's URL without needing a
        // resolver.
        a.click(R.id.lnBestApp)
        assertEquals(url, a.started().dataString)
        a.offline {
            a.click(R.id.lnBestApp)
            assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
            assertNull(a.started())
        }
        // With checking on and no resolver for the URL, the click ends in the error toast rather
        // than a started activity.
        shadowOf(a.application).checkActivities(true)
        a.click(R.id.lnBestApp)
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The replacement server serves one theme whose only internal ad has no destination_url, from
     * a temp directory that holds just themes.json.
     */
    @Test
    fun promotedAppWithoutAdOrUrlDoesNothing() {
        server.stop()
        val dir = Files.createTempDirectory("themes")
        Files.write(dir.resolve("themes.json"), """[{"id":5,"package_name":"com.messenger.sms.grim.reaper",
            "categories":[1],"account_internal_ads":[{"id":1}]}]""".toByteArray())
        server = ThemeApiServer(dir).start(0)
        // startThemeApi pointed BASE_URL at the old server, so it has to be set again.
        ApiConfig.BASE_URL = server.baseUrl()
        // The first pass loads from this server and then stops it, so the second pass runs with no
        // data at all. In neither pass does the click start anything or show a toast.
        repeat(2) {
            val a = applyScreen()
            a.click(R.id.lnBestApp)
            assertTrue(a.started() == null && ShadowToast.getTextOfLatestToast() == null)
            server.stop()
        }
    }

    @Test
    fun wallpapersEntryOpensWallpapers() {
        val a = applyScreen()
        a.click(R.id.rlWallpaper)
        assertEquals(WallpapersActivity::class.java.name, a.started().component!!.className)
    }
}
