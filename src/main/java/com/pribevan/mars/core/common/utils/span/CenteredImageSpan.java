/*
 * Draws an image span so the drawable's vertical center sits at the midpoint between the font's
 * ascent and descent rather than resting on the baseline.
 */
package com.pribevan.mars.core.common.utils.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.getDrawable();
        canvas.save();

        // Center the drawable vertically on the text's middle line
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so with ascent -20, descent 6 and a
        // 20-pixel-high drawable, -7 - 10 puts the drawable's top at y - 17.
        float transY = y + (fm.descent + fm.ascent) / 2.0f - drawable.getBounds().height() / 2.0f;

        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
