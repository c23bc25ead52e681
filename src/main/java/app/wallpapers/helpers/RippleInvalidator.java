/*
 * Runnable whose only action is to request a redraw of the held RippleView.
 */
package app.wallpapers.helpers;

import com.dortanix.themes.root.util.RippleView;

public class RippleInvalidator implements Runnable {

    public final RippleView rippleView;
    public RippleInvalidator(RippleView rippleView) {
        this.rippleView=rippleView;
    }

    @Override
    public void run() {
        this.rippleView.invalidate();
    }
}
