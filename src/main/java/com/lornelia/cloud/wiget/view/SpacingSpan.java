/*
 * Replacement span that reports the width of the covered text plus a fixed gap and draws that text
 * shifted right by the gap.
 */
package com.lornelia.cloud.wiget.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Puts a gap of the given width (px) before the text it covers.
 */
public class SpacingSpan extends ReplacementSpan {

    private final int space;

    public SpacingSpan(int space) {
        this.space = space;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Filling fm with the paint's own metrics keeps the line height the same as it would
            // be without the span.
            paint.getFontMetricsInt(fm);
        }
        // Example: text measuring 30.2 px with space 10 reports 41; ceil rounds up so the last
        // fraction of a pixel is not cut off.
        return space + (int) Math.ceil(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x + space, y, paint);
    }
}
