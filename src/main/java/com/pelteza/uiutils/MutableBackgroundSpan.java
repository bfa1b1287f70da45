/*
 * Paints a plain rectangle behind each line of the text it covers, widened by a padding on the
 * left and right, in a colour whose alpha can be changed afterwards (setAlpha, 0 to 255) to fade
 * the background while the text stays. The caller re-sets the text to repaint. The padding lies
 * outside the text, so the text view needs matching padding and a shadow radius at least as
 * large, which widens the area the text view draws into.
 */
package com.pelteza.uiutils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class MutableBackgroundSpan implements LineBackgroundSpan {
    private final int color;
    private int alpha;
    private final int padding;

    /**
     * @param color   the background colour; only its red, green and blue are used
     * @param alpha   the starting alpha, 0 to 255
     * @param padding pixels added to each side of a line's text
     */
    public MutableBackgroundSpan(int color, int alpha, int padding) {
        this.color = color;
        this.alpha = alpha;
        this.padding = padding;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lnum) {
        float width = p.measureText(text, start, end);
        int oldColor = p.getColor();
        p.setColor((alpha << 24) | (color & 0x00FFFFFF));
        c.drawRect(left - padding, top, left + width + padding, bottom, p);
        p.setColor(oldColor);
    }
}
