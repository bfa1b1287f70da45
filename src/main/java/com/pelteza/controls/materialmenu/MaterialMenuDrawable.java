/*
 * A drawable that paints a menu-style icon: a burger, a back arrow, an X or a check mark, as set
 * with setIconState. The icon is drawn as strokes of the paint's colour, iconWidth wide, centred in
 * the bounds, and mirrored when RTL is enabled. The two animators only keep the transform and
 * pressed durations that a copy made through MaterialMenuDrawable$MaterialMenuState takes over.
 */
package com.pelteza.controls.materialmenu;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final MaterialMenuDrawable$Stroke stroke;
    final ValueAnimator transformAnimator;
    final ValueAnimator pressedAnimator;
    final int width;
    final int height;
    final float iconWidth;
    final float circleRadius;
    final float strokeWidth;
    final float density;

    MaterialMenuDrawable$IconState currentIconState = MaterialMenuDrawable$IconState.BURGER;
    /** The state an animation is heading for; null while no animation runs. */
    MaterialMenuDrawable$IconState animatingIconState;
    boolean rtlEnabled;

    public MaterialMenuDrawable(int color, MaterialMenuDrawable$Stroke stroke, long transformDuration,
                                long pressedDuration, int width, int height, float iconWidth,
                                float circleRadius, float strokeWidth, float density) {
        this.stroke = stroke;
        this.width = width;
        this.height = height;
        this.iconWidth = iconWidth;
        this.circleRadius = circleRadius;
        this.strokeWidth = strokeWidth;
        this.density = density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        transformAnimator = ValueAnimator.ofFloat(0f, 1f);
        transformAnimator.setDuration(transformDuration);
        pressedAnimator = ValueAnimator.ofFloat(0f, 1f);
        pressedAnimator.setDuration(pressedDuration);
    }

    public void setIconState(MaterialMenuDrawable$IconState iconState) {
        currentIconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = iconWidth / 2f;

        canvas.save();
        if (rtlEnabled) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        switch (currentIconState) {
            case BURGER:
                float gap = half * 0.7f;
                canvas.drawLine(cx - half, cy - gap, cx + half, cy - gap, paint);
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy + gap, cx + half, cy + gap, paint);
                break;
            case ARROW:
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy, cx, cy - half, paint);
                canvas.drawLine(cx - half, cy, cx, cy + half, paint);
                break;
            case X:
                canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
                canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
                break;
            case CHECK:
                canvas.drawLine(cx - half, cy, cx - half / 3f, cy + half * 2f / 3f, paint);
                canvas.drawLine(cx - half / 3f, cy + half * 2f / 3f, cx + half, cy - half * 2f / 3f, paint);
                break;
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public ConstantState getConstantState() {
        return new MaterialMenuDrawable$MaterialMenuState(this);
    }
}
