/*
 * When the ad behind this listener fails to load, it builds a NativeAdView, starts its load and
 * adds it centered to the activity's ad_container. The new view is stored in the activity's
 * nativeAdView field before it is laid out, so later code sees this instance.
 */
package app.theme.wallpaper

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ads.NativeAdView
import com.google.android.gms.ads.AdListener
import com.messenger.sms.grim.reaper.R

class AdFailureListener(private val activity: MainActivity2): AdListener() {

    override fun onAdFailedToLoad(i: Int) {
        activity.nativeAdView = NativeAdView(activity.applicationContext)
        activity.nativeAdView.loadAd(
                2,
                1,
                activity.getString(R.string.admob_native),
                "")

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity=Gravity.CENTER
        activity.nativeAdView.layoutParams = params
        activity.nativeAdView.gravity = Gravity.CENTER
        val relative = activity.findViewById<RelativeLayout>(R.id.ad_container)
        relative.addView(activity.nativeAdView)
    }
}
