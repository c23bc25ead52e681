/*
 * Gesture callbacks for a RippleView: a long press starts the ripple at the touch point and then
 * sets the view's longPressed flag.
 */
package app.wallpapers.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dortanix.themes.root.util.RippleView;

public class RippleGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final RippleView rippleView;

    public RippleGestureListener(RippleView rippleView) {
        this.rippleView = rippleView;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        rippleView.animateRipple(event);
        this.rippleView.longPressed = true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Returning true from this and onSingleTapUp reports single taps as handled, with no other
        // action.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}
