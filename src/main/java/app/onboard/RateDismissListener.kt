/*
 * Whenever the dialog is dismissed, however it was closed, sets the "rate" flag to true in the
 * private "smstheme" preferences.
 */
package app.onboard

import android.content.Context
import android.content.DialogInterface
import com.dortanix.themes.MainActivity

class RateDismissListener(private val activity: MainActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        val prefs = activity.getSharedPreferences("smstheme", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("rate", true)
        // apply writes asynchronously, so dismissal does not wait on disk.
        editor.apply()
    }
}
