// Stand-in for the Google Mobile Ads SDK 19 class of the same name, written for this project.
// Why: under Robolectric no ad load ever calls back (no Play services, no ad service), so the
// real SDK cannot be exercised; this stand-in keeps the same names so app code compiles unchanged,
// and every load answers "no fill" on the main looper. Only the members the app calls are here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers "no fill": posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener set when it runs. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Does nothing: no interstitial is ever loaded. */
    public void show() {
    }
}
