/*
 * A button that shows an image just left of its text and centres the two together, where a plain
 * left compound drawable would sit at the button's left edge. setImage puts the image in as the
 * left compound drawable and left-aligns the content; onDraw then shifts the drawing right by half
 * of the unused width.
 */
package com.pelteza.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class DrawableAlignedButton extends Button {

    public DrawableAlignedButton(Context context) {
        super(context);
    }

    public DrawableAlignedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAlignedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(int drawableId) {
        setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable image = getCompoundDrawables()[0];
        if (image == null || getLayout() == null) {
            super.onDraw(canvas);
            return;
        }
        // Example: a 300 px wide content area holding a 24 px image, 8 px padding and 150 px of
        // text leaves 118 px, so everything moves 59 px to the right.
        float contentWidth = image.getIntrinsicWidth() + getCompoundDrawablePadding() + getLayout().getLineWidth(0);
        float freeWidth = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
        canvas.save();
        canvas.translate(freeWidth / 2, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
