package app.ui.effects;

import android.animation.TypeEvaluator;

public class PulseEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float startNum = ((Number) startValue).floatValue();
        float endNum = ((Number) endValue).floatValue();
        // Positive half of one sine period, scaled by the value range
        double xValue = Math.max(0, Math.sin(fraction * 2 * Math.PI)) * (endNum - startNum);
        return xValue;
    }
}
