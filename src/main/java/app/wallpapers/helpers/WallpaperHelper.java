/*
 * Holds two helpers for the wallpaper screen. One opens an activity in another installed package
 * and records a first-install preference. The other downloads an image from a URL, sets it as the
 * system wallpaper and updates the progress dialog views passed in. The wallpaper helper does
 * blocking network and wallpaper work, so it must run off the main thread, and it moves back to
 * the UI thread for every view change.
 */
package app.wallpapers.helpers;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.prefs.Prefs;

import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WallpaperHelper {

    public static void launchInstalledApp(Context c) {
        PackageManager pm = c.getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // app_installed false and skips the launch.
            pm.getPackageInfo("com.flash.sms.app", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (app_installed) {
            Intent i = new Intent();
            // Targets an explicit component inside the other package instead of resolving an
            // action.
            i.setClassName("com.flash.sms.app", "org.smssecure.smssecure.ConversationListActivity");
            // NEW_TASK lets this start from any Context, including one that is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.putExtra("installed", true);
            i.putExtra("packageName", c.getPackageName());
            c.startActivity(i);
            // Written only when the package exists and startActivity returns without throwing.
            Prefs.putBoolean(ThemeKeys.FIRST_INSTALL_KEY, true);
        }
    }

    /**
     * Runs on a worker thread. An IO error is printed and, on a WallpapersActivity, shown in the
     * dialog at once with the close button.
     */
    public static void setWallpaperFromUrl(Context context, String wallpaperUrl, final ImageButton closeButton, AppCompatTextView textView, AppCompatImageView appCompatImageView, final Dialog dialog) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // A malformed URL raises MalformedURLException, an IOException, so it ends in the same
            // catch as a failed download.
            final URL url = new URL(wallpaperUrl);
            // try-with-resources closes the stream even when setStream throws.
            try (InputStream inputStream = url.openStream()) {
                wallpaperManager.setStream(inputStream);
                // A context that is not a WallpapersActivity gets the wallpaper set but no dialog
                // update.
                if (!(context instanceof WallpapersActivity))
                    return;
                ((WallpapersActivity) context).runOnUiThread(() -> {
                    // Created inside runOnUiThread, so the Handler binds to the main looper; the
                    // success state appears 4000 ms later.
                    new Handler().postDelayed(() -> {
                        closeButton.setVisibility(View.VISIBLE);
                        textView.setText("Wallpaper set!");
                        appCompatImageView.setVisibility(View.GONE);
                        closeButton.setOnClickListener(new DismissClickListener(dialog));
                    }, 4000);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (context instanceof WallpapersActivity)
                ((WallpapersActivity) context).runOnUiThread(() -> {
                    closeButton.setVisibility(View.VISIBLE);
                    textView.setText("Wallpaper could not be set");
                    appCompatImageView.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new DismissClickListener(dialog));
                });
        }
    }

}
