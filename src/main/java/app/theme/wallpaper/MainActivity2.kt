/*
 * Runs a themed screen flow: a terms screen, a loading screen, an apply screen and a download
 * screen, switched by changing view visibility. applyThemeResources takes another package's
 * Resources and Context, restyles the views from them, builds a mirrored preview bitmap and checks
 * whether one fixed package is installed. setupTermsButtons and initViews then bind the screens
 * and start a presenter, which reports back through the WallpaperView callbacks. A native ad and
 * an internal ad load alongside, and runnables posted on a Handler run after fixed delays.
 * Companion accessors give code outside the class access to private state.
 */
package app.theme.wallpaper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import unnamed.AdClickListener
import unnamed.FaqClickListener
import app.ads.NativeAdView
import app.common.prefs.Prefs
import app.network.api.ThemeApi
import app.theme.ads.SmartAdBanner
import app.theme.ads.ThemeDialog
import app.wallpapers.helpers.ThemeKeys
import app.wallpapers.helpers.WallpaperHelper

import com.bumptech.glide.Glide
import com.dortanix.themes.root.network.data.InternalAd
import com.dortanix.themes.root.network.data.Theme
import com.dortanix.themes.root.util.CropImageView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.messenger.sms.grim.reaper.R

/**
 * The required call order is applyThemeResources, then setupTermsButtons, then initViews.
 * applyThemeResources initializes themeResources, termsScreen, wallpaperItems and
 * Prefs.preferences, and the later steps read all of them. Calling a later step first throws
 * UninitializedPropertyAccessException.
 */
open class MainActivity2 : AppCompatActivity(), ThemeDialog.Listener, WallpaperView {
    /**
     * Set through setApplyPending and cleared whenever dialog or step action 1 runs.
     */
    private var readyToApply = false
    /** The apply interstitial was already shown, so the next Apply tap skips it. */
    private var adShown = false
    private var contentReady = false
    /**
     * True only when getPackageInfo found the package in applyThemeResources. It decides between
     * launching that app and showing the download screen.
     */
    private var flashAppInstalled = false

    private lateinit var presenter: WallpaperPresenter
    private lateinit var termsScreen: RelativeLayout
    internal lateinit var loadingScreenImage: CropImageView
    internal lateinit var wallpapers: LinearLayout
    private lateinit var bestThemeImage: CropImageView
    private lateinit var downloadScreen: RelativeLayout
    private lateinit var applyScreen: RelativeLayout
    private lateinit var loadingScreen: ConstraintLayout
    /**
     * Points at this activity itself, assigned in applyThemeResources, so getAdCallback hands out
     * the activity's onDialogAction.
     */
    private lateinit var adInsterstitialListener: ThemeDialog.Listener
    /** The fallback native ad shown in ad_container when the native ad fails to load. */
    lateinit var nativeAdView: NativeAdView
    /**
     * Resources of the theme package, used with getIdentifier name lookups. Set in
     * applyThemeResources, and read later by onBackPressed and populateNativeAdView.
     */
    private lateinit var themeResources: Resources
    private lateinit var themeContext: Context

    /**
     * Last non-null internal ad passed to showBestApp. It stays null until the presenter supplies
     * one.
     */
    private var internalAd: InternalAd? = null
    internal var nativeAd: UnifiedNativeAd? = null
    private lateinit var smartAdBanner: SmartAdBanner
    /**
     * Created on first access, which happens when initViews builds the presenter.
     */
    private val apiService: ThemeApi by lazy(ThemeLazyInjector(this, null, null))

    companion object {
        // Shared by all instances because it lives in the companion. applyThemeResources replaces
        // it with a new empty list, and showWallpapers refills it in place.
        lateinit var wallpaperItems: MutableList<Theme>

        @JvmStatic
        fun isApplyPending(activity: MainActivity2) = activity.readyToApply

        @JvmStatic
        fun setApplyPending(activity: MainActivity2, pending: Boolean) {
            activity.readyToApply = pending
        }

        // Returns adShown despite the name, so it reports whether the apply interstitial was
        // already shown.
        @JvmStatic
        fun isDownloadPending(activity: MainActivity2) = activity.adShown

        @JvmStatic
        fun setAdShown(activity: MainActivity2, shown: Boolean) {
            activity.adShown = shown
        }

        @JvmStatic
        fun getAdCallback(activity: MainActivity2) = activity.adInsterstitialListener

        @JvmStatic
        fun getInternalAd(activity: MainActivity2) = activity.internalAd

        @JvmStatic
        fun openAdUrl(activity: MainActivity2, url: String) = activity.openUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
    }

    override fun onBackPressed() {
        // The isInitialized check is needed because downloadScreen is bound only in initViews;
        // without it, a back press on the terms screen would throw. When the download screen is
        // showing, back returns to the apply screen and restores the themed status bar color
        // instead of closing the activity.
        if (::downloadScreen.isInitialized && downloadScreen.visibility == View.VISIBLE) {
            applyScreen.visibility = View.VISIBLE
            downloadScreen.visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = themeResources.getColor(themeResources
                        .getIdentifier("conversation_status_bar_color", "color",
                                themeContext.packageName))
            }
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    fun getWallpaperBanner(): RelativeLayout {
        return findViewById(R.id.rlWallpaperBanner)
    }

    /**
     * Wires the install button of the download screen and resets the status bar color.
     */
    private fun setupInstallButton() {
        val btnInstall: Button = findViewById(R.id.btnInstall)
        // The listener receives this activity, so the click handling can reach its state.
        btnInstall.setOnClickListener(InstallClickListener(this))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorPrimary)
        }
    }

    /**
     * Skips the terms screen once the terms were accepted and links its buttons to their callbacks.
     */
    fun setupTermsButtons() {

        // When the terms flag is already stored, the terms screen is hidden and initViews runs
        // right away. The three listeners below are attached in both cases.
        if (Prefs.getBoolean(ThemeKeys.TERMS)) {
            termsScreen.visibility = View.GONE
            initViews()
        }
        val btnContinue = findViewById<Button>(R.id.btnContinue)
        val terms = findViewById<AppCompatTextView>(R.id.tvTerms)
        val privacy = findViewById<AppCompatTextView>(R.id.tvPrivacy)
        btnContinue.setOnClickListener(FaqClickListener(0, this))
        terms.setOnClickListener(FaqClickListener(1, this))
        privacy.setOnClickListener(FaqClickListener(2, this))
    }

    /**
     * Binds the loading, download and apply screens, their listeners and the status bar color.
     * Starts the presenter, the native ad and a delayed task.
     */
    private fun initViews() {
        loadingScreen = findViewById(R.id.loading_screen)
        downloadScreen = findViewById(R.id.download_screen)
        applyScreen = findViewById(R.id.apply_screen)
        loadingScreen.visibility = View.VISIBLE
        loadingScreenImage = findViewById(R.id.loading_preview)
        bestThemeImage = findViewById(R.id.best_theme_preview)
        // Both previews are reset through setCropPosition(0f, 0f) before any image is loaded into them.
        loadingScreenImage.setCropPosition(0f, 0f)
        bestThemeImage.setCropPosition(0f, 0f)
        val intermediateBackground = findViewById<AppCompatImageView>(R.id.intermediate_background)

        val btnApply = findViewById<Button>(R.id.btnApply)
        val lnBestApp = findViewById<LinearLayout>(R.id.lnBestApp)
        val rlWallpaper = findViewById<LinearLayout>(R.id.rlWallpaper)
        // The view is kept in a field so other code can reach it later.
        wallpapers = rlWallpaper
        // One AdClickListener class serves three views, told apart by the index 0, 1 or 2.
        btnApply.setOnClickListener(AdClickListener(0, this))

        lnBestApp.setOnClickListener(AdClickListener(1, this))
        rlWallpaper.setOnClickListener(AdClickListener(2, this))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorPrimary)
        }
        // setPresenter must come before start, because presenter is lateinit and start is called
        // through it.
        setPresenter(WallpaperPresenterImpl(this, this, apiService))
        presenter.start()
        // A failing ad load is only logged, so the delayed task below is still posted. When the
        // exception has no message, the log reads "null".
        try {
            loadNativeAd()
        }
        catch (ex: Exception) {
            Log.e("native ad exception", ex.message.toString())
        }
        // Handler() binds to the looper of the calling thread, and the runnable runs 3000 ms
        // later.
        Handler().postDelayed(AdSwapRunnable(this), 3000)
    }

    fun isFlashAppInstalled(): Boolean {
        return flashAppInstalled
    }

    override fun onDialogAction(action: Int) {
        // Action 1 clears the pending-apply flag. If the package is installed, it records the
        // first-install flag once (written only while still false) and launches that app;
        // otherwise it swaps the apply screen for the download screen. Action 2 schedules a
        // runnable 2000 ms later. Any other value does nothing.
        when (action) {
            1 -> {
                readyToApply = false
                if (flashAppInstalled) {
                    if (!Prefs.getBoolean(ThemeKeys.FIRST_INSTALL_KEY)) {
                        Prefs.putBoolean(ThemeKeys.FIRST_INSTALL_KEY, true)
                    }
                    WallpaperHelper.launchInstalledApp(this)
                } else {
                    applyScreen.visibility = View.GONE
                    downloadScreen.visibility = View.VISIBLE
                    setupInstallButton()
                }
            }
            2 -> {
                Handler().postDelayed(LoadingSwapRunnable(this), 2000)
            }
        }
    }

    override fun onStepChanged(type: Int) {
        // Type 1 takes the same path as dialog action 1. Type 2 marks content as ready and
        // replaces the loading screen with the apply screen.
        when (type) {
            1 -> {
                readyToApply = false
                if (flashAppInstalled) {
                    if (!Prefs.getBoolean(ThemeKeys.FIRST_INSTALL_KEY)) {
                        Prefs.putBoolean(ThemeKeys.FIRST_INSTALL_KEY, true)
                    }
                    WallpaperHelper.launchInstalledApp(this)
                } else {
                    applyScreen.visibility = View.GONE
                    downloadScreen.visibility = View.VISIBLE
                    setupInstallButton()
                }
            }
            2 -> {
                contentReady = true
                loadingScreen.visibility = View.GONE
                applyScreen.visibility = View.VISIBLE
            }
        }
    }

    private fun openUrl(url: String) {
        // Without a network connection, only a toast is shown and no intent is sent. If no
        // activity can handle the VIEW intent, the exception is caught and an error toast appears
        // instead.
        if (!Prefs.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        try {
            this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onMessage(message: String?) {
    }

    override fun showBestApp(internalAd: InternalAd?) {
        // A null ad is ignored, so the previously stored internal ad stays in place.
        if (internalAd == null) return
        // The ad is stored before the image check, so getInternalAd returns it even when it has no
        // image.
        this.internalAd = internalAd
        val imgUrl = internalAd.image
        // The destroyed and finishing checks keep Glide.with away from a dead activity, where it
        // throws. Any other load error is swallowed.
        if (imgUrl != null && !this.isDestroyed && !this.isFinishing) {
            try {
                val requestManager = Glide.with(this)
                val requestBuilder = requestManager.load(imgUrl)
                requestBuilder.into(bestThemeImage)
            } catch (ex: Exception) {
                return
            }
        }
    }

    fun getBestAppBubble(): RelativeLayout {
        return findViewById(R.id.rlBestAppBubble)
    }

    override fun onAdTimeout() {
        // The placeholder runnable is scheduled only when the package is not installed.
        if (!flashAppInstalled) {
            Handler().postDelayed(PlaceholderSwapRunnable(this), 2000)
        }
    }

    override fun setPresenter(presenter: WallpaperPresenter?) {
        // A null presenter throws NullPointerException here.
        this.presenter = presenter!!
    }

    override fun showWallpapers(wallpapers: MutableList<Theme>?) {
        // The shared list is cleared and refilled rather than replaced, so anyone holding the same
        // list sees the new items. A null argument throws after the clear, which leaves the list
        // empty.
        wallpaperItems.clear()
        wallpaperItems.addAll(wallpapers!!)
    }

    /**
     * Populates the ad with its content.
     *
     * @param nativeAd The object containing the ad's assets.
     * @param adView The view to be populated.
     */
    internal fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // Every asset view must be registered on adView before setNativeAd, so the SDK can track
        // the views and clicks.
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // A null headline leaves the headline view exactly as it was in the layout.
        if (nativeAd.headline != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.headlineView as TextView).setTextColor(themeResources.getColor(R.color.conversation_list_from_text_color))
        }
        // Each asset is checked before it is displayed.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the body's space in the layout, so the rows below do not move up.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.bodyView as TextView).setTextColor(themeResources.getColor(R.color.conversation_list_from_snippet_text_color))
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.GONE
            (adView.callToActionView as Button).text = nativeAd.callToAction

        }

        if (nativeAd.icon == null) {
            // A missing icon uses GONE, unlike the other assets, so it frees its space.
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.GONE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            adView.starRatingView.visibility = View.GONE
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Registers the populated view with the native ad.
        adView.setNativeAd(nativeAd)


    }

    /**
     * Each name lookup searches the given context's package. If getIdentifier finds nothing it
     * returns 0, and getDrawable or getColor then throws Resources.NotFoundException. So the theme
     * package must provide every name used here.
     */
    fun applyThemeResources(resources: Resources, context: Context) {
        this.themeResources = resources
        this.themeContext = context
        findViewById<ImageView>(R.id.ivLauncher).setImageDrawable(resources.getDrawable(resources.getIdentifier("ic_launcher", "mipmap", context.packageName)))
        findViewById<CropImageView>(R.id.loading_preview).setImageDrawable(resources.getDrawable(resources.getIdentifier("main_preview", "drawable", context.packageName)))
        findViewById<ImageView>(R.id.ivDownloadPreview).setImageDrawable(resources.getDrawable(resources.getIdentifier("main_preview", "drawable", context.packageName)))

        findViewById<AppCompatImageView>(R.id.image_actionbar).setImageDrawable(resources.getDrawable(resources.getIdentifier("composer_actionbar_background", "drawable", context.packageName)))
        findViewById<AppCompatImageView>(R.id.intermediate_background).setImageDrawable(resources.getDrawable(resources.getIdentifier("composer_background", "drawable", context.packageName)))
        findViewById<AppCompatTextView>(R.id.actionbar_title).setTextColor(resources.getColor(resources.getIdentifier("conversation_actionbar_title_color", "color", context.packageName)))
        findViewById<TextView>(R.id.best_theme_text).setTextColor(resources.getColor(resources.getIdentifier("conversation_item_received_text_primary_color", "color", context.packageName)))
        findViewById<TextView>(R.id.tvAds).setTextColor(resources.getColor(resources.getIdentifier("conversation_item_received_text_primary_color", "color", context.packageName)))
        findViewById<TextView>(R.id.wallpaper_text).setTextColor(resources.getColor(resources.getIdentifier("conversation_item_received_text_primary_color", "color", context.packageName)))

        // The reflected bitmap is built only while flashAppInstalled is false.
        if (!flashAppInstalled) {
            // Draws the preview with a fading, mirrored copy of its lower half beneath it
            val imageView: ImageView = findViewById(R.id.ivDownloadPreview)

            val provider = BitmapFactory.decodeResource(resources, resources
                    .getIdentifier("main_preview", "drawable", context.packageName))
            val width = provider.width
            val height = provider.height
            val matrix = Matrix()
            matrix.preScale(1f, -1f)
            // Integer division picks the lower half. For an 800×400 (height×width) image, rows 400
            // to 799 are copied and flipped vertically by the -1 scale. For an odd height such as
            // 801, the copy still starts at row 400 and takes 400 rows.
            val reflectionImage = Bitmap.createBitmap(provider, 0, height / 2, width, height / 2, matrix, false)

            // The output is 1.5 times as tall: 800 + 400 = 1200 rows. ARGB_8888 starts fully
            // transparent.
            val bitmapWithReflection = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapWithReflection)
            canvas.drawBitmap(provider, 0F, 0F, null)
            // The reflection starts 4 px below the original (y = 804), leaving a transparent gap.
            // Its last 4 rows fall past the 1200-row bitmap and are clipped.
            canvas.drawBitmap(reflectionImage, 0F, (height + 4).toFloat(), null)
            val paint = Paint()
            // The gradient runs from y = height to the bitmap bottom plus 4. It ends at a color
            // with zero alpha.
            val shader = LinearGradient(0F, provider.height.toFloat(), 0F, (bitmapWithReflection.height + 4).toFloat(), -0x6f000001, 0x00ffffff, Shader.TileMode.CLAMP)
            paint.shader = shader
            // DST_IN keeps the pixels already drawn and scales their alpha by the gradient's
            // alpha, so the reflection fades toward the bottom.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawRect(0F, height.toFloat(), width.toFloat(), (bitmapWithReflection.height + 4).toFloat(), paint)

            imageView.setImageBitmap(bitmapWithReflection)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = themeResources.getColor(themeResources.getIdentifier("conversation_status_bar_color", "color", themeContext.packageName))

        // Preferences are set here only if unset, so the Prefs.getBoolean calls in
        // setupTermsButtons and later code have a store to read.
        if (Prefs.preferences == null) {
            Prefs.preferences = PreferenceManager.getDefaultSharedPreferences(this)
        }

        wallpaperItems = mutableListOf()
        adInsterstitialListener = this

        termsScreen = findViewById(R.id.terms_screen)
        val pm = this.packageManager
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only way the flag becomes false.
            pm.getPackageInfo("com.flash.sms.app", 0)
            flashAppInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            flashAppInstalled = false
        }
    }

    /**
     * Loads a unified native ad with muted video.
     */
    private fun loadNativeAd() {

        // The ad unit id comes from a string resource. A loaded ad is delivered to
        // NativeAdLoadedListener and a failure to AdFailureListener, and both receive this
        // activity.
        val builder = AdLoader.Builder(this, getString(R.string.admob_advanced_native))
        builder.forUnifiedNativeAd(NativeAdLoadedListener(this))

        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(AdFailureListener(this))
                .build()

        // The load is asynchronous: this call returns at once and the listeners fire later.
        adLoader.loadAd(AdRequest.Builder().build())

    }
}
