/*
 * A view that shows a MaterialMenuDrawable (white, thin strokes, 40 dp square with a 20 dp icon)
 * and lets the screen pick its icon with setState; the drawable is centred inside the padding.
 */
package com.pelteza.controls.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {

    private final MaterialMenuDrawable drawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes scale with screen density. At density 2 the view is 80 px square, the icon 40 px wide,
     * the circle radius 36 px and the stroke THIN's width 2 times 2 = 4 px. 800 and 400 are the
     * transform and pressed animator durations.
     */
    public MaterialMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        MaterialMenuDrawable.Stroke stroke = MaterialMenuDrawable.Stroke.THIN;
        int size = (int) (40 * density);
        drawable = new MaterialMenuDrawable(Color.WHITE, stroke, 800, 400, size, size, 20 * density,
                18 * density, stroke.width * density, density);
        // The callback lets invalidateSelf in the drawable redraw this view; for that to work,
        // verifyDrawable must accept this drawable.
        drawable.setCallback(this);
    }

    public MaterialMenuDrawable getDrawable() {
        return drawable;
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the drawable's intrinsic size plus padding, e.g. 80 + 8 + 8 = 96 px;
        // resolveSize then fits it to the parent's spec.
        int w = drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
        int h = drawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds follow every size change, so the drawable, which centres its icon in its
        // bounds, stays centred inside the padding.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }
}
