package app.theme.wallpaper.core.ads;

import android.app.Activity;

import app.theme.ads.ThemeDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdManager {
    private AdManager() {
    }

    /**
     * Loads an interstitial of the given unit and shows it once loaded. The listener gets the
     * action when the ad is closed, or at once when none could be loaded.
     */
    public static void showInterstitial(Activity activity, int type, String adUnitId, String extra,
            boolean showWhenLoaded, ThemeDialog.Listener listener, int action) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showWhenLoaded) interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                listener.onDialogAction(action);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onDialogAction(action);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
