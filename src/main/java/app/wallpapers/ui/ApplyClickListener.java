/*
 * Click handler for a theme's apply action: it closes the dialog, then either shows an ad and
 * parks the wallpaper URL on the activity, or applies it at once through the activity's presenter.
 * The choice depends on the activity's adShown flag.
 */
package app.wallpapers.ui;

import android.app.Dialog;
import android.view.View;

import com.dortanix.themes.root.network.data.Theme;
import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity;

public class ApplyClickListener implements View.OnClickListener {
    public final WallpapersActivity activity;
    public final Dialog dialog;
    public final Theme theme;

    public ApplyClickListener(WallpapersActivity wallpapersActivity, Dialog dialog, Theme theme2) {
        this.activity=wallpapersActivity;
        this.dialog=dialog;
        this.theme=theme2;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if (!this.activity.adShown) {
            // Remember the wallpaper and apply it once the ad flow is done
            this.activity.pendingWallpaperUrl = this.theme.getIcon();
            this.activity.showAd();
            return;
        }
        // The theme's icon string is the URL that applyWallpaper downloads and sets.
        this.activity.presenter.applyWallpaper(this.theme.getIcon());
    }
}
