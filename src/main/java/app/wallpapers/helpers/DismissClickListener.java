/*
 * Click handler that dismisses the dialog given at construction, whichever view was clicked.
 */
package app.wallpapers.helpers;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog2) {
        this.dialog=dialog2;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
