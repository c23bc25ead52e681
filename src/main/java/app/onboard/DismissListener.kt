/*
 * Closes the given dialog when the clicked view is tapped.
 */
package app.onboard

import android.app.Dialog
import android.view.View

class DismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
