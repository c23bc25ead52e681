/*
 * Shows each newly loaded native ad in the activity's fl_adplaceholder frame. It destroys the ad
 * it replaces and keeps the new one in the activity's nativeAd field. The inflated layout is
 * filled by populateNativeAdView before the frame's old views are removed, so the frame holds one
 * ad view at a time.
 */
package app.theme.wallpaper

import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.messenger.sms.grim.reaper.R

class NativeAdLoadedListener(private val activity: MainActivity2) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    // OnUnifiedNativeAdLoadedListener implementation.
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        // Destroy the previous ad before replacing it.
        activity.nativeAd?.destroy()
        activity.nativeAd = unifiedNativeAd
        val flAdPlaceHolder = activity.findViewById<FrameLayout>(R.id.fl_adplaceholder)
        val adView = activity.layoutInflater
                .inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
        activity.populateNativeAdView(unifiedNativeAd, adView)
        flAdPlaceHolder.removeAllViews()
        flAdPlaceHolder.addView(adView)
    }
}
