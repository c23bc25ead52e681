/*
 * Robolectric tests for small view helpers: MultiCacheKey equality, OffsetSpan drawing,
 * PulseEvaluator values, WeakInvalidateListener, the two dismiss listeners, and RippleView touch
 * handling. Recorder is a Canvas that records drawCircle and drawText arguments instead of
 * drawing. CountingRipple counts invalidate calls, and Key is a minimal CacheKey. The ripple tests
 * place a CountingRipple in a bare activity and advance the paused main looper by hand, so every
 * posted frame runs only when a test idles it.
 */
package app.ui.effects

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.cache.keys.CacheKey
import app.cache.keys.MultiCacheKey
import app.onboard.DismissListener
import app.wallpapers.helpers.DismissClickListener
import com.dortanix.themes.root.util.RippleView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.Reference
import java.time.Duration

class Recorder : Canvas() {
    val circles = mutableListOf<FloatArray>()
    val texts = mutableListOf<List<Any>>()
    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { circles += floatArrayOf(cx, cy, radius) }
    override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
        // Stores only the drawn slice with its x and y, so span offsets can be checked as plain
        // numbers.
        texts += listOf(text.substring(start, end), x, y)
    }
}

class CountingRipple(context: Context) : RippleView(context, null) {
    var invalidations = 0
    /**
     * Still calls super, so the ripple is really redrawn.
     */
    override fun invalidate() { invalidations++; super.invalidate() }
}

data class Key(val s: String) : CacheKey { override fun getKey() = s }

@RunWith(RobolectricTestRunner::class)
class EffectsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Each string becomes a Key in order, so argument order matters for equality.
     */
    private fun multi(vararg k: String) = MultiCacheKey().apply { keys = k.map { Key(it) } }

    @Test
    fun multiCacheKeyUsesFirstKeyAndWholeListForEquality() {
        // The key is the first element's string: "a" for (a, b).
        assertEquals("a", multi("a", "b").key)
        assertEquals(multi("a", "b"), multi("a", "b"))
        assertEquals(multi("a", "b").hashCode(), multi("a", "b").hashCode())
        assertNotEquals(multi("a", "b"), multi("b", "a"))
        assertNotEquals(multi("a", "b"), multi("a", "c"))
    }

    @Test
    fun offsetSpanDrawsShiftedAndMeasuresPlainWidth() {
        val span = OffsetSpan().apply { offsetX = 3f; offsetY = 4f }
        val canvas = Recorder()
        val paint = Paint()
        // Start 1 and end 4 select "ell". x 10 plus offsetX 3 gives 13, and baseline y 20 plus
        // offsetY 4 gives 24; top 0 and bottom 30 do not enter.
        span.draw(canvas, "hello", 1, 4, 10f, 0, 20, 30, paint)
        assertEquals(listOf("ell", 13f, 24f), canvas.texts.single())
        // getSize ignores the offsets: it equals the plain measured width of "ell".
        assertEquals(paint.measureText("ell").toInt(), span.getSize(paint, "hello", 1, 4, null))
    }

    @Test
    fun pulseIsPositiveHalfSineScaledByRange() {
        fun at(f: Float) = PulseEvaluator().evaluate(f, 2, 6) as Double
        // The value is (6 − 2) × sin(2πf), clamped at 0, with the start 2 not added. f 0.125 gives
        // 4 × 0.707 ≈ 2.83 and f 0.25 gives 4. From 0.5 on the sine is zero or negative, so the
        // result is 0.
        assertEquals(listOf(0.0, 2.83, 4.0, 0.0, 0.0, 0.0),
            listOf(0f, 0.125f, 0.25f, 0.5f, 0.75f, 1f).map { Math.round(at(it) * 100) / 100.0 })
    }

    @Test
    fun weakInvalidateListenerInvalidatesOnlyWhileViewLives() {
        var n = 0
        val view = object : View(activity) { override fun invalidate() { n++ } }
        val listener = WeakInvalidateListener(view)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // Reset in case building the view already called invalidate.
        n = 0
        listener.onAnimationUpdate(animator)
        assertEquals(1, n)
        // Keeps the view reachable up to here, so it cannot be collected before the first call is
        // checked.
        Reference.reachabilityFence(view)
        // Clearing the weak reference has the same effect as the view being collected, so the next
        // update must do nothing.
        listener.viewRef.clear()
        listener.onAnimationUpdate(animator)
        assertEquals(1, n)
    }

    @Test
    fun dismissListenersCloseTheirDialog() {
        // Both constructors take a Dialog and return a click listener, so one loop checks each.
        for (listener in listOf<(Dialog) -> View.OnClickListener>(::DismissClickListener, ::DismissListener)) {
            val dialog = Dialog(activity).apply { show() }
            listener(dialog).onClick(View(activity))
            assertFalse(dialog.isShowing)
        }
    }

    /**
     * Idling lets the layout pass run, so the ripple has its width and height.
     */
    private fun ripple() = CountingRipple(activity).also { activity.setContentView(it); looper.idle() }
    private fun touch(view: View, action: Int, down: Long, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun longPressStartsRippleAndRedrawsEachFrameUntilItEnds() {
        val ripple = ripple()
        touch(ripple, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 30f, 40f)
        // Waits past the long-press timeout so the gesture detector reports a long press while the
        // finger is still down.
        looper.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
        assertTrue(ripple.longPressed)
        val canvas = Recorder()
        // Each frame draws once, then advances the looper by FRAME_RATE so the posted
        // RippleInvalidator runs. An invalidation is expected exactly when a circle was drawn.
        for (frame in 0..100) {
            ripple.draw(canvas)
            val before = ripple.invalidations
            looper.idleFor(Duration.ofMillis(RippleView.FRAME_RATE.toLong()))
            val drawn = canvas.circles.size > frame
            assertEquals(if (drawn) before + 1 else before, ripple.invalidations)
            if (!drawn) break
        }
        // DURATION 400 / FRAME_RATE 10 gives 40, plus the frame at timer 0: 41 circles.
        assertEquals(RippleView.DURATION / RippleView.FRAME_RATE + 1, canvas.circles.size)
        assertArrayEquals(floatArrayOf(30f, 40f, 0f), canvas.circles.first(), 0f)
        // The last circle has timer 40, so the radius is max(width, height) × 400 / 400.
        assertEquals(maxOf(ripple.width, ripple.height).toFloat(), canvas.circles.last()[2], 0f)
    }

    @Test
    fun tapReachesClickListener() {
        val ripple = ripple()
        var clicks = 0
        ripple.setOnClickListener { clicks++ }
        val down = SystemClock.uptimeMillis()
        touch(ripple, MotionEvent.ACTION_DOWN, down, 5f, 6f)
        // Down and up with the same down time make one quick tap: one click, and longPressed stays
        // false.
        touch(ripple, MotionEvent.ACTION_UP, down, 5f, 6f)
        assertEquals(1, clicks)
        assertFalse(ripple.longPressed)
    }
}
