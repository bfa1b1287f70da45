/*
 * A clickable span that keeps the look of the text it covers: no link colour and no underline.
 * Callers subclass it anonymously with onClick; LinkTouchMovementMethod delivers the touches.
 * The start and end the caller passes name the range it means to cover; the span's real extent is
 * the one given to setSpan, so they are not kept.
 */
package com.pelteza.uiutils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TouchableSpan extends ClickableSpan {

    public TouchableSpan(int spanStart, int spanEnd) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
