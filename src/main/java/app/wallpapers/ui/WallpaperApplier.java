/*
 * Opens the apply-wallpaper dialog in a loading state, then starts a worker thread that downloads
 * and sets the wallpaper through WallpaperHelper. The dialog's views go to the worker, which later
 * switches the same dialog to its result state. The Context comes from the ThemeView listener, so
 * that listener must be able to host a dialog.
 */
package app.wallpapers.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.WallpaperActionHandler;
import app.wallpapers.helpers.WallpaperHelper;

import com.messenger.sms.grim.reaper.R;

import java.util.Objects;

public class WallpaperApplier implements WallpaperActionHandler {
    public final ThemeView listener;

    public WallpaperApplier(ThemeView listener2) {
        this.listener = listener2;
    }

    public void applyWallpaper(String str) {
        Context context = this.listener.getContext();

        Dialog dialog2 = new Dialog(context);
        // Window features must be requested before setContentView, or Android throws.
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(true);
        dialog2.setContentView(R.layout.l_apply_wallpaper);
        AppCompatImageView appCompatImageView = (AppCompatImageView) dialog2.findViewById(R.id.ivLoading);
        RelativeLayout downloadDesc = (RelativeLayout) dialog2.findViewById(R.id.rlDownloadDesc);
        Button applyButton = (Button) dialog2.findViewById(R.id.btnApplyWallpaper);
        ImageButton closeButton = (ImageButton) dialog2.findViewById(R.id.btnCloseDialog);
        AppCompatTextView downloading = (AppCompatTextView) dialog2.findViewById(R.id.tvDownloading);
        appCompatImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.loading_splash_animation));
        Drawable testDrawable = appCompatImageView.getBackground();
        // Starts the frame animation only when the drawable is Animatable; any other drawable just
        // shows a still image.
        if (testDrawable != null && (testDrawable instanceof Animatable))
            ((Animatable) appCompatImageView.getBackground()).start();
        // A transparent window background leaves only the layout's own content visible;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Loading state: the apply button is hidden and the download text shown until the worker
        // changes them.
        applyButton.setVisibility(View.GONE);
        downloadDesc.setVisibility(View.VISIBLE);
        downloading.setText("Downloading...");
        // Network access on the main thread throws NetworkOnMainThreadException, so the download
        // runs on its own thread.
        new Thread(() -> {
            WallpaperHelper.setWallpaperFromUrl(context, str, closeButton, downloading, appCompatImageView, dialog2);
        }).start();
        dialog2.show();
    }
}
