/*
 * Ad listener that reacts to a failed ad load by building a native ad view on the wallpapers
 * activity. It starts loading that view with the wallpaper native ad unit string, centres it and
 * adds it to the activity's ad_container layout.
 */
package app.wallpapers.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ads.NativeAdView;

import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity;
import com.google.android.gms.ads.AdListener;
import com.messenger.sms.grim.reaper.R;

public class AdLoadListener extends AdListener {
    public final WallpapersActivity activity;

    public AdLoadListener(WallpapersActivity wallpapersActivity) {
        this.activity=wallpapersActivity;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Replaces the activity's nativeAdView reference, and each failure adds one more view to
        // the container.
        this.activity.nativeAdView = (new NativeAdView(this.activity));
        this.activity.nativeAdView.loadAd(2, 1, this.activity.getString(R.string.admob_native_wallpaper), "");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.activity.nativeAdView.setLayoutParams(layoutParams);
        this.activity.nativeAdView.setGravity(Gravity.CENTER);
        ((RelativeLayout) this.activity.findViewById(R.id.ad_container)).addView(this.activity.nativeAdView);

    }
}
