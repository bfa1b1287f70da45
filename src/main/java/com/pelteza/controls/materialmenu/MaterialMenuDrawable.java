/*
 * A drawable that paints a menu-style icon: a burger, a back arrow, an X or a check mark, as set
 * with setIconState. The icon is drawn as strokes of the paint's colour, iconWidth wide, centred in
 * the bounds, and mirrored when RTL is enabled. The two animators only keep the transform and
 * pressed durations that a copy made through MaterialMenuDrawable.MaterialMenuState takes over.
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
    final MaterialMenuDrawable.Stroke stroke;
    final ValueAnimator transformAnimator;
    final ValueAnimator pressedAnimator;
    final int width;
    final int height;
    final float iconWidth;
    final float circleRadius;
    final float strokeWidth;
    final float density;

    MaterialMenuDrawable.IconState currentIconState = MaterialMenuDrawable.IconState.BURGER;
    /** The state an animation is heading for; null while no animation runs. */
    MaterialMenuDrawable.IconState animatingIconState;
    boolean rtlEnabled;

    public MaterialMenuDrawable(int color, MaterialMenuDrawable.Stroke stroke, long transformDuration,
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

    public void setIconState(MaterialMenuDrawable.IconState iconState) {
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
        return new MaterialMenuDrawable.MaterialMenuState(this);
    }

    /*
     * Names the six icon-to-icon transitions the menu drawable can animate.
     */

    public enum AnimationState {
    	BURGER_ARROW, BURGER_X, ARROW_X, ARROW_CHECK, BURGER_CHECK, X_CHECK
    }

    /*
     * The four shapes the menu drawable's icon can rest in.
     */

    public enum IconState {
    	BURGER, ARROW, X, CHECK
    }

    /*
     * Lets the system build a fresh copy of a menu drawable from a shared constant state. newDrawable
     * reads the source drawable's color, stroke, both animator durations, sizes and density, and
     * passes them to a new MaterialMenuDrawable. It then copies the icon state and RTL flag so the
     * copy looks the same as the source.
     */

    static final class MaterialMenuState extends Drawable.ConstantState {

    	final MaterialMenuDrawable drawable;
    	/**
    	 * Returned as-is by getChangingConfigurations; nothing in this class sets it, so it keeps
    	 * Java's default of 0 here.
    	 */
    	int changingConfigurations;

    	MaterialMenuState(final MaterialMenuDrawable drawable) {
    		this.drawable = drawable;
    	}

    	@Override
    	public int getChangingConfigurations() {
    		return changingConfigurations;
    	}

    	@Override
    	public Drawable newDrawable() {
    		// The arguments follow the constructor's order: color, stroke, transform and pressed
    		// durations, then the size fields and density.
    		final MaterialMenuDrawable td = new MaterialMenuDrawable(drawable.paint.getColor(), drawable.stroke,
    				drawable.transformAnimator.getDuration(), drawable.pressedAnimator.getDuration(),
    				drawable.width, drawable.height, drawable.iconWidth, drawable.circleRadius, drawable.strokeWidth,
    				drawable.density);
    		// Restore the pending state if an animation is running, else the current one.
    		td.setIconState(drawable.animatingIconState != null ? drawable.animatingIconState : drawable.currentIconState);
    		td.setRTLEnabled(drawable.rtlEnabled);
    		return td;
    	}
    }

    /*
     * Pairs each of the three stroke thicknesses with an integer width of 3, 2 or 1, and maps an
     * integer back to a thickness.
     */

    public enum Stroke {

    	REGULAR(3), THIN(2), EXTRA_THIN(1);

    	final int width;

    	Stroke(final int stroke) {
    		this.width = stroke;
    	}

    	/**
    	 * Any value other than 1, 2 or 3 falls back to THIN instead of failing; for example, 0 or 5
    	 * both give THIN.
    	 */
    	protected static Stroke fromValue(final int value) {
    		Stroke strokeEnum;
    		switch (value) {
    		case 1:
    			strokeEnum = EXTRA_THIN;
    			break;
    		case 2:
    			strokeEnum = THIN;
    			break;
    		case 3:
    			strokeEnum = REGULAR;
    			break;
    		default:
    			strokeEnum = THIN;
    			break;
    		}
    		return strokeEnum;
    	}

    }
}
