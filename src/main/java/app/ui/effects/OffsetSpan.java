/*
 * Text span that draws its characters moved by offsetX and offsetY pixels but reports the unmoved
 * width.
 */
package app.ui.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class OffsetSpan extends ReplacementSpan {
    public float offsetX = 0;
    public float offsetY = 0;

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x + offsetX, y + offsetY, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // The offsets play no part in the width, and fontMetricsInt is left unchanged, so line
        // layout matches plain text.
        return (int) paint.measureText(text, start, end);
    }
}
