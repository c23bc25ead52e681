/*
 * Serves dialog buttons for MainActivity: actions 0 and 2 open the rate page, action 1 records a
 * flag in preferences, and every valid action then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dortanix.themes.MainActivity;

public final class DialogClickListener implements View.OnClickListener {

	public final Object dialog;
	public final Object activity;
	public final int action;

	public DialogClickListener(int action, Object activity, Object dialog) {
		this.activity = activity;
		this.dialog = dialog;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		// action tells which button of the dialog this listener serves
		switch (action) {
			case 0:
				MainActivity.openRatePage((MainActivity) activity);
				((Dialog) dialog).dismiss();
				break;
			case 1:
				// Writes rate=true to the private smstheme preferences; apply saves
				// asynchronously, so the dismiss below does not wait on storage.
				SharedPreferences sharedPref = ((MainActivity) activity).getSharedPreferences("smstheme", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("rate", true);
				editor.apply();
				((Dialog) dialog).dismiss();
				break;
			case 2:
				MainActivity.openRatePage((MainActivity) activity);
				((Dialog) dialog).dismiss();
				break;
			default:
				throw null;
		}
	}
}
