package com.dortanix.themes.root.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.wallpapers.helpers.RippleGestureListener;
import app.wallpapers.helpers.RippleInvalidator;

/**
 * A layout that draws a circle growing from the touch point over its content. A tap shows the
 * ripple and performs the click; a long press shows it and sets longPressed.
 */
public class RippleView extends RelativeLayout {
    public static final int FRAME_RATE = 10;
    public static final int DURATION = 400;

    public boolean longPressed;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;
    /** Frames drawn of the running ripple, or -1 when none runs. */
    private int timer = -1;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0x55FFFFFF);
        gestureDetector = new GestureDetector(context, new RippleGestureListener(this));
    }

    public void animateRipple(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        timer = 0;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (timer < 0) return;
        if (timer * FRAME_RATE > DURATION) {
            timer = -1;
            return;
        }
        float radius = Math.max(getWidth(), getHeight()) * (timer * FRAME_RATE) / (float) DURATION;
        canvas.drawCircle(x, y, radius, paint);
        timer++;
        postDelayed(new RippleInvalidator(this), FRAME_RATE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) longPressed = false;
        if (gestureDetector.onTouchEvent(event)) {
            animateRipple(event);
            performClick();
        }
        return true;
    }
}
