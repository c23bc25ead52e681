/*
 * Redraws a view on every animator frame while holding it only weakly, so the animation does not
 * keep the view alive.
 */
package app.ui.effects;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class WeakInvalidateListener implements ValueAnimator.AnimatorUpdateListener {

    public final WeakReference<View> viewRef;

    public WeakInvalidateListener(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View view = viewRef.get();
        // Once the view is collected, each further frame does nothing.
        if (view == null) return;
        view.invalidate();
    }
}
