// Stand-in for BubbleLayout's com.daasuu.bl.BubbleLayout (not served by any registry): a FrameLayout
// painted as a filled rounded box with a small arrow on the chosen side, its children inside.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowWidth;
    private final float arrowHeight;
    private final float cornerRadius;
    private ArrowDirection arrowDirection;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads arrow size, corner radius, bubble colour and arrow position
     * from these attributes, this stub ignores them and uses fixed sizes, white and a centred
     * arrow.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 16 * density;
        arrowHeight = 8 * density;
        cornerRadius = 4 * density;
        paint.setColor(0xFFFFFFFF);
        setWillNotDraw(false);
    }

    public void setArrowDirection(ArrowDirection direction) {
        if (arrowDirection == null && direction == ArrowDirection.TOP) {
            // room for the arrow above the children
            setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowHeight, getPaddingRight(), getPaddingBottom());
        }
        arrowDirection = direction;
        invalidate();
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = arrowDirection == ArrowDirection.TOP ? arrowHeight : 0;
        path.reset();
        path.addRoundRect(new RectF(0, top, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        if (arrowDirection == ArrowDirection.TOP) {
            float middle = getWidth() / 2f;
            path.moveTo(middle - arrowWidth / 2, top);
            path.lineTo(middle, 0);
            path.lineTo(middle + arrowWidth / 2, top);
            path.close();
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
