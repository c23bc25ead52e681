// Stand-in for the Google Mobile Ads SDK 19 class of the same name, written for this project.
// Why: under Robolectric no ad load ever calls back (no Play services, no ad service), so the
// real SDK cannot be exercised; this stand-in keeps the same names so app code compiles unchanged,
// and every load answers "no fill" on the main looper. Only the members the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    /** The loader that last loaded: only a test's own call hands its listener an ad (deliver). */
    public static AdLoader last;

    private final AdListener adListener;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;

    private AdLoader(AdListener adListener, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener) {
        this.adListener = adListener;
        this.nativeAdListener = nativeAdListener;
    }

    /** Answers "no fill": posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the ad listener, if any. */
    public void loadAd(AdRequest request) {
        last = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Hands the native ad listener a loaded ad; nothing in the stand-in calls it by itself. */
    public void deliver(UnifiedNativeAd ad) {
        nativeAdListener.onUnifiedNativeAdLoaded(ad);
    }

    public static class Builder {
        private AdListener adListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener, nativeAdListener);
        }
    }
}
