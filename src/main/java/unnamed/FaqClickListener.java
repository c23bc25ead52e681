package unnamed;

import android.content.Intent;
import android.view.View;

import app.common.prefs.Prefs;
import app.wallpapers.helpers.ThemeKeys;
import app.theme.wallpaper.MainActivity2;

import com.dortanix.themes.root.ui.FAQActivity;

public final class FaqClickListener implements View.OnClickListener {
	public final Object activity;
	public final int action;

	public FaqClickListener(int action, Object activity) {
		this.activity = activity;
		this.action = action;
	}

	/**
	 * activity must be a MainActivity2, or the casts throw ClassCastException. An action outside 0
	 * to 2 throws NullPointerException.
	 */
	@Override
	public final void onClick(View v) {
		// 0: accept the terms, 1: open the terms page, 2: open the privacy page
		switch (action) {
			case 0:
				// The terms flag is stored before the screens are switched.
				Prefs.putBoolean(ThemeKeys.TERMS, true);
				// With the flag stored this hides the terms screen and starts the main screens.
				((MainActivity2) activity).setupTermsButtons();
				break;
			case 1:
				Intent intent = new Intent((MainActivity2) activity, FAQActivity.class);
				// Cases 1 and 2 differ only in the screen extra passed to FAQActivity.
				intent.putExtra("screen", "terms");
				((MainActivity2) activity).startActivity(intent);
				break;
			case 2:
				Intent intent2 = new Intent((MainActivity2) activity, FAQActivity.class);
				intent2.putExtra("screen", "privacy");
				((MainActivity2) activity).startActivity(intent2);
				break;
			default:
				throw null;
		}
	}
}
