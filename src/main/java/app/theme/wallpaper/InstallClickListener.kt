package app.theme.wallpaper

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.common.prefs.Prefs
import com.messenger.sms.grim.reaper.R

class InstallClickListener(val activity: MainActivity2): View.OnClickListener {

    override fun onClick(view: View?) {

        // Without a network only a toast appears; nothing launches and the activity stays open.
        if (Prefs.isNetworkAvailable(activity)) {
            // launch google play
            // Tries to open the 'Play Store App'
            val uri = Uri.parse("market://details?id=com.flash.sms.app")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)

            // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {

                // Launch the 'Play Store App'
                activity.startActivity(goToMarket)

            } catch (e: ActivityNotFoundException) {

                // If 'Play Store App' is not installed in the device, open Google Play from the browser
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.flash.sms.app")))
            }
            // Runs after either launch path; if the browser fallback also throws, the exception
            // escapes and finish is skipped.
            activity.finish()
        } else {
            // no network connection
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
        }
    }
}
