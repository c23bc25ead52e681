/*
 * A LinearLayout that asks the Google Mobile Ads AdLoader for one unified native ad and, when one
 * arrives, replaces its own children with it. It does this through the static show helper, which
 * other screens also call with their own containers.
 */
package app.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.messenger.sms.grim.reaper.R

/**
 * Loads one native ad and shows it in itself; stays empty when none is loaded.
 */
class NativeAdView(context: Context) : LinearLayout(context) {

    /**
     * The ad arrives asynchronously through the callback. If no ad loads, nothing is added and the
     * view keeps its current children.
     */
    fun loadAd(type: Int, count: Int, adUnitId: String, keywords: String) {
        AdLoader.Builder(context, adUnitId)
            .forUnifiedNativeAd { ad -> show(this, ad) }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    companion object {
        /**
         * Replaces the container's content with the ad, laid out by ad_unified.
         */
        @JvmStatic
        fun show(container: ViewGroup, ad: UnifiedNativeAd) {
            // Inflated with attachToRoot false, so the container's layout params apply, but the
            // view is added only after the old content is cleared.
            val adView = LayoutInflater.from(container.context)
                .inflate(R.layout.ad_unified, container, false) as UnifiedNativeAdView
            // The headline asset is registered on the ad view before setNativeAd, so it is known
            // when the ad is bound.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            (adView.headlineView as TextView).text = ad.headline
            adView.setNativeAd(ad)
            // Clearing first keeps a single ad in the container even if show runs again.
            container.removeAllViews()
            container.addView(adView)
        }
    }
}
