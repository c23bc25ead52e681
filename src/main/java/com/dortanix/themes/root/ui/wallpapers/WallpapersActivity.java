/*
 * Builds a two-column grid from MainActivity2.wallpaperItems, with span sizes from GridSpanLookup.
 * It creates a WallpaperApplier as its presenter and loads a native ad into the ad placeholder.
 * Selecting an item opens a preview dialog whose apply button is handled by ApplyClickListener.
 * showAd runs the apply interstitial through AdManager; whether the ad closes or fails to load,
 * the callback sets adShown and applies pendingWallpaperUrl. That field must therefore be set
 * before showAd is called.
 */
package com.dortanix.themes.root.ui.wallpapers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdView;
import app.theme.wallpaper.MainActivity2;
import app.theme.wallpaper.core.ads.AdManager;
import app.wallpapers.ui.AdLoadListener;
import app.wallpapers.ui.ApplyClickListener;
import app.wallpapers.ui.GridSpanLookup;
import app.wallpapers.ui.ThemeAdapter;
import app.wallpapers.ui.ThemeView;
import app.wallpapers.ui.VideoEndListener;
import app.wallpapers.ui.WallpaperApplier;

import com.bumptech.glide.Glide;
import com.dortanix.themes.root.network.data.Theme;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.messenger.sms.grim.reaper.R;

/**
 * The grid of wallpapers loaded on the main screen. A tap previews one; applying it shows the
 * interstitial the first time, then downloads and sets the wallpaper.
 */
public class WallpapersActivity extends AppCompatActivity implements ThemeView {
    /** The apply interstitial was shown, so later wallpapers are applied at once. */
    public boolean adShown;
    /** The wallpaper to apply once the interstitial is done. */
    public String pendingWallpaperUrl;
    public WallpaperApplier presenter;
    public NativeAdView nativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        setPresenter(new WallpaperApplier(this));
        RecyclerView recyclerView = findViewById(R.id.rvWallpapers);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridSpanLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ThemeAdapter(MainActivity2.wallpaperItems, this, this));
        loadNativeAd();
    }

    /**
     * Unlike NativeAdView.loadAd, this attaches a video end listener and an ad listener. The ad
     * goes into fl_adplaceholder, which must be a FrameLayout in activity_wallpapers or the cast
     * fails.
     */
    private void loadNativeAd() {
        new AdLoader.Builder(this, getString(R.string.admob_native_wallpaper))
                .forUnifiedNativeAd(ad -> {
                    // Registered on the ad's video controller before the ad is bound to a view.
                    ad.getVideoController().setVideoLifecycleCallbacks(new VideoEndListener(this));
                    NativeAdView.show((FrameLayout) findViewById(R.id.fl_adplaceholder), ad);
                })
                .withAdListener(new AdLoadListener(this))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onThemeSelected(Theme theme) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.l_apply_wallpaper);
        // With no thumbnail, the preview image keeps its layout default instead of Glide being
        // given a null model.
        if (theme.getThumbnail() != null) {
            Glide.with(this).load(theme.getThumbnail()).into((ImageView) dialog.findViewById(R.id.ivPreview));
        }
        ((Button) dialog.findViewById(R.id.btnApplyWallpaper)).setOnClickListener(new ApplyClickListener(this, dialog, theme));
        dialog.show();
    }

    /**
     * Shows the apply interstitial; when it is done the pending wallpaper is applied.
     */
    public void showAd() {
        // Type 1, no extra, shown as soon as it loads. The lambda ignores the action value it
        // receives.
        AdManager.showInterstitial(this, 1, getString(R.string.admob_int_apply), null, true, action -> {
            // Set even when the ad failed to load, because AdManager reports both closing and
            // failing through this same listener.
            adShown = true;
            presenter.applyWallpaper(pendingWallpaperUrl);
        }, 1);
    }

    @Override
    public void setPresenter(WallpaperApplier presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        // The activity itself is the context the ThemeView contract asks for.
        return this;
    }
}
