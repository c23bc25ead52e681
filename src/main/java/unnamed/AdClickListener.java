/*
 * Handles a click on one of MainActivity2's views, choosing its behavior from an action code fixed
 * at construction; the activity is held as Object and cast on each use, so it must be a
 * MainActivity2. Action 0 runs the apply flow, using pending flags kept on the activity to choose
 * between showing an interstitial and finishing the apply at once.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import app.common.prefs.Prefs;
import app.theme.wallpaper.core.ads.AdManager;
import app.wallpapers.helpers.WallpaperHelper;
import app.wallpapers.helpers.ThemeKeys;
import app.theme.wallpaper.MainActivity2;

import com.dortanix.themes.root.network.data.InternalAd;
import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity;
import com.messenger.sms.grim.reaper.R;

public final class AdClickListener implements View.OnClickListener {
	public final Object activity;
	public final int action;

	public AdClickListener(int action, Object activity) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		// 0: apply the theme, 1: open the internal ad, 2: open the wallpapers
		switch (action) {
			case 0:
				// The apply-pending flag is set before anything else, so further taps do nothing
				// while it stays set.
				if (!MainActivity2.isApplyPending((MainActivity2) activity)){
					MainActivity2.setApplyPending((MainActivity2) activity, true);
					if (!MainActivity2.isDownloadPending((MainActivity2) activity)) {
						MainActivity2.setAdShown((MainActivity2) activity, true);
						AdManager.showInterstitial((MainActivity2) activity, 1, ((MainActivity2) activity).getString(R.string.admob_int_apply), null, true, MainActivity2.getAdCallback((MainActivity2) activity), 1);
					} else {
						// This branch finishes without an interstitial, so the flag is cleared
						// here to let a later tap start the apply again.
						MainActivity2.setApplyPending((MainActivity2) activity, false);
						if (((MainActivity2) activity).isFlashAppInstalled()) {
							if (!Prefs.getBoolean(ThemeKeys.FIRST_INSTALL_KEY)){
								Prefs.putBoolean(ThemeKeys.FIRST_INSTALL_KEY,true);
							}
							WallpaperHelper.launchInstalledApp((MainActivity2) activity);
						} else {
							// Apply screen gives way to the download screen, as after the interstitial.
							((MainActivity2) activity).onDialogAction(1);
						}
					}
				}
				break;
			case 1:
				InternalAd internalAd = MainActivity2.getInternalAd((MainActivity2) activity);
				// The store URL opens only when both the ad and its URL are non-null; otherwise
				// the click does nothing.
				if (internalAd != null) {
					internalAd = MainActivity2.getInternalAd((MainActivity2) activity);
					if (internalAd.getStoreUrl() != null) {
						internalAd = MainActivity2.getInternalAd((MainActivity2) activity);
						String url = internalAd.getStoreUrl();
						if (url != null) {
							MainActivity2.openAdUrl((MainActivity2) activity, url);
							break;
						}
					}
				}
				break;
			case 2:
				Intent intent = new Intent((MainActivity2) activity, WallpapersActivity.class);
				((MainActivity2) activity).startActivity(intent);
				break;
			default:
				// Any other action code throws a NullPointerException, as throwing null does.
				throw null;
		}
	}
}
