/*
 * Draws a round check box: unchecked it is an outlined ring at 0.3 of the fitted diameter, and
 * checked it is a filled circle with a two-leg check mark. A click or setChecked starts a
 * two-phase sequence whose update handlers, ShrinkCircleUpdater to EraseMarkUpdater, write circleRadius, progress,
 * checked and animating directly and then call invalidate. onDraw reads those shared fields to
 * decide what to paint. The animating flag puts the phases in order: each animate method starts
 * only while it is false, and each phase clears it before starting the next. onSizeChanged
 * computes the geometry, so it must run before anything is drawn.
 */
package com.pelteza.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelteza.R;
import com.nineoldandroids.animation.ValueAnimator;

public class TouchCheckBox extends View {

    private Paint circlePaint;
    private Paint checkPaint;

    /**
     * Every animation phase uses this same period, so checking or unchecking lasts two periods in
     * a row.
     */
    private int animationDuration = 150;

    /**
     * Written both here and by the update handlers. Outside an animation it is 0.3 of diameter
     * when unchecked and 0.5 when checked; while animating, onDraw derives the colour blend factor
     * from it.
     */
    int circleRadius;

    /**
     * Three x,y pairs in pixels: the start of the mark, its lowest corner and its end. They are
     * filled in by onSizeChanged.
     */
    private float[] checkPoints = new float[6];

    int diameter;

    /**
     * The number of pixels the first leg's end is moved right and up in the resting checked
     * drawing: 2 on dense screens and 0 otherwise.
     */
    private int checkOffset = 0;

    private int uncheckedColor = Color.GRAY;
    private int circleColor = Color.rgb(34, 198, 152);
    private int filledColor = Color.rgb(34, 198, 152);
    /**
     * Loaded from R.color.buttonColor in init. It is the default colour of the unchecked outline
     * and the starting colour of the fill blend.
     */
    private int checkedColor;

    /**
     * Changes only when a grow or shrink phase ends, or through setCheckedWithoutAnim, so during
     * an animation it still holds the old state.
     */
    boolean checked;

    private int strokeWidth;

    private int boxSize;

    /**
     * The fraction of the check mark that is drawn, from 0 to 1. DrawMarkUpdater raises it and
     * EraseMarkUpdater lowers it.
     */
    float progress;

    private int centerX;
    private int centerY;

    /**
     * Every animate method returns at once while this is true, so clicks during an animation do
     * nothing.
     */
    boolean animating;

    /**
     * Called when a grow or shrink phase finishes. It is never called by setCheckedWithoutAnim.
     */
    TouchCheckBox.OnCheckedChangeListener listener;

    public TouchCheckBox(Context context) {
        this(context, null);
    }

    public TouchCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context ctx) {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.GREEN);
        circlePaint.setStyle(Paint.Style.FILL);

        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setColor(Color.WHITE);
        checkPaint.setStyle(Paint.Style.FILL);

        float density = ctx.getResources().getDisplayMetrics().density;

        // A density of 1.5 gives 240 and the thin branch with stroke 3; a density of 2 gives 320,
        // stroke 5 and offset 2.
        int dpi = (int)(density * 160f);

        if (dpi < 320) {
            checkOffset = 0;
            strokeWidth = 3;
        } else {
            checkOffset = 2;
            strokeWidth = 5;
        }

        checkPaint.setStrokeWidth(strokeWidth);

        setOnClickListener(new ToggleClickListener(this));

        // This is the size used before layout: 30 dp (60 px at density 2) minus the padding on the
        // tighter axis. onSizeChanged replaces it with the real size.
        int defaultSize = dpToPx(getContext(), 30);

        diameter = boxSize = Math.min(defaultSize - getPaddingLeft() - getPaddingRight(), defaultSize - getPaddingBottom() - getPaddingTop());

        checkedColor = ContextCompat.getColor(ctx, R.color.buttonColor);
        uncheckedColor = checkedColor;
    }

    /**
     * Does nothing when the requested state matches the current one; otherwise it starts the same
     * sequence a click would. The checked field flips only when the animation ends.
     */
    public void setChecked(boolean check) {
        if (checked && !check) {
            animateCheckMarkReverse();
        } else if (!checked && check) {
            animateCheck();
        }
    }

    /**
     * Jumps straight to the final look of either state and repaints, with no animation and no
     * listener call. Progress 1 shows the full mark.
     */
    public void setCheckedWithoutAnim(boolean check) {
        checked = check;

        if (check) {
            progress = 1f;
            circleRadius = (int)(diameter * .5f);
        } else {
            progress = 0f;
            circleRadius =  (int)(diameter * .3f);
        }

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The largest square that fits inside the padding: a 100 by 60 view with no padding gives
        // a diameter of 60.
        diameter = boxSize = (int)Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingBottom() - getPaddingTop());

        // The circle is centred on the whole view, while the mark's points are measured from the
        // left and top padding.
        centerX = w / 2;
        centerY = h / 2;

        // Despite its name this is the radius. With a diameter of 60 it is 30, which gives the
        // points (15,30), (27.5,40) and (45,20): the mark drops to the lower corner, then rises to
        // the right.
        float actualDiameter = diameter / 2f;

        checkPoints[0] = getPaddingLeft() + (actualDiameter / 2f);
        checkPoints[1] = getPaddingTop() + actualDiameter;
        checkPoints[2] = getPaddingLeft() + ((5.5f * actualDiameter)) / 6f;
        checkPoints[3] = ((actualDiameter / 3f) + actualDiameter) + getPaddingTop();
        checkPoints[4] = getPaddingLeft() + (1.5f * actualDiameter);
        checkPoints[5] = (actualDiameter - (actualDiameter / 3f)) + getPaddingTop();

        // Keeps the size of the current state after a resize: 30 when checked or 18 when
        // unchecked, for a diameter of 60.
        circleRadius = checked ? (int) (diameter * .5) : (int) (diameter * .3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resting unchecked: only an outline ring in the unchecked colour at circleRadius.
        if (!checked && !animating) {
            circlePaint.setColor(uncheckedColor);
            circlePaint.setStrokeWidth(strokeWidth);
            circlePaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
        } else if (checked && !animating) {
            // Resting checked: a filled circle at the full diameter, plus as much of the mark as
            // progress allows.
            circlePaint.setColor(filledColor);
            circlePaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(centerX, centerY, diameter / 2, circlePaint);

            // Each leg's end moves by progress times the full leg. With the points above, progress
            // 0.3 draws the first leg to (18.75,33), and 0.5 draws the whole first leg and the
            // second leg up to (36.25,30).
            if (progress > 0) {
                if (progress < .33f) {
                    float x = checkPoints[0] + ((checkPoints[2] - checkPoints[0]) * progress);
                    float y = checkPoints[1] + ((checkPoints[3] - checkPoints[1]) * progress);

                    canvas.drawLine(checkPoints[0], checkPoints[1], x, y, checkPaint);
                } else {
                    float x = checkPoints[2] + ((checkPoints[4] - checkPoints[2]) * progress);
                    float y = checkPoints[3] + ((checkPoints[5] - checkPoints[3]) * progress);

                    // Only in this resting branch does the first leg end checkOffset pixels right
                    // and up from the corner.
                    canvas.drawLine(checkPoints[0], checkPoints[1], checkPoints[2] + checkOffset, checkPoints[3] - checkOffset, checkPaint);
                    canvas.drawLine(checkPoints[2], checkPoints[3], x, y, checkPaint);
                }
            }

        } else {
            // Maps a circleRadius between 0.3 and 0.5 of the diameter onto 0 to 1. With a diameter
            // of 60, a radius of 24 gives 0.5.
            float factor = (circleRadius - (diameter * .3f)) / (diameter * .2f);

            // The fill moves from the accent colour toward circleColor as the circle grows, and
            // back as it shrinks.
            circlePaint.setColor(interpolateColor(factor, checkedColor, circleColor));
            circlePaint.setStrokeWidth(strokeWidth);
            circlePaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);

            // Draws the mark as the resting checked branch does, but without checkOffset.
            if (progress > 0) {
                if (progress < .33f) {
                    float x = checkPoints[0] + ((checkPoints[2] - checkPoints[0]) * progress);
                    float y = checkPoints[1] + ((checkPoints[3] - checkPoints[1]) * progress);

                    canvas.drawLine(checkPoints[0], checkPoints[1], x, y, checkPaint);
                } else {
                    float x = checkPoints[2] + ((checkPoints[4] - checkPoints[2]) * progress);
                    float y = checkPoints[3] + ((checkPoints[5] - checkPoints[3]) * progress);

                    canvas.drawLine(checkPoints[0], checkPoints[1], checkPoints[2], checkPoints[3], checkPaint);
                    canvas.drawLine(checkPoints[2], checkPoints[3], x, y, checkPaint);
                }
            }
        }
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCorrectColor(int color) {
        checkPaint.setColor(color);
    }

    public void setUnCheckColor(int color) {
        uncheckedColor = color;
    }

    /**
     * Blends each ARGB channel as from plus (to minus from) times factor, truncated. Factor 0
     * yields from and factor 1 yields to; a red channel going from 0 to 200 at 0.5 gives 100.
     */
    private int interpolateColor(float factor, int from, int to) {
        int a = from >> 24 & 0xFF;
        int r = from >> 16 & 0xFF;
        int g = from >> 8 & 0xFF;
        int b = from & 0xFF;

        return a +((int)((((to >> 24) & 0xFF) - a) * factor)) << 24 |
               (r +((int)((((to >> 16) & 0xFF) - r) * factor))) << 16 |
               (g +((int)((((to >> 8) & 0xFF) - g) * factor))) << 8 |
                b +((int)(((to & 0xFF) - b) * factor));
    }

    // Animation Functions
    final void animateUncheck() {

        // The shrink phase of unchecking, run after EraseMarkUpdater has erased the mark.
        // ShrinkCircleUpdater sets checked to false when it ends.
        if (!animating) {
            animating = true;

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();

            animator.addUpdateListener(new ShrinkCircleUpdater(this));
        }
    }

    final void animateCheck() {

        // The grow phase of checking. GrowCircleUpdater enlarges the circle, then sets checked and
        // starts animateCheckMark.
        if (!animating) {
            animating = true;

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();

            animator.addUpdateListener(new GrowCircleUpdater(this));
        }
    }

    final void animateCheckMark() {

        // The second phase of checking: DrawMarkUpdater draws the mark by raising progress.
        if (!animating) {
            animating = true;

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();

            animator.addUpdateListener(new DrawMarkUpdater(this));
        }
    }

    final void animateCheckMarkReverse() {

        // The first phase of unchecking: EraseMarkUpdater erases the mark by lowering progress,
        // then starts animateUncheck.
        if (!animating) {
            animating = true;

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();

            animator.addUpdateListener(new EraseMarkUpdater(this));
        }
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void setOnCheckedChangeListener(TouchCheckBox.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /*
     * Callback that receives the box and its new state once a check or uncheck animation finishes.
     */

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }

    /*
     * Click handler that starts the uncheck sequence when the box is checked and the check sequence
     * otherwise. It ignores clicks while the view is disabled.
     */

    static class ToggleClickListener implements View.OnClickListener {
        final TouchCheckBox box;

        ToggleClickListener(TouchCheckBox box) {
            this.box = box;
        }

        @Override
        public void onClick(View v) {
            if(box.isEnabled()) {
                if(box.checked) {
                    box.animateCheckMarkReverse();
                } else {
                    box.animateCheck();
                }
            }

        }
    }

    /*
     * Update handler for the shrink phase. The radius is min((1 - val) times 0.375d plus 0.3d, 0.5d):
     * for d = 60 it stays at 30 until val is about 0.47, is 29 at 0.5 and ends at 18. At val 1 it
     * unchecks the box, clears animating and notifies the listener.
     */

    static class ShrinkCircleUpdater implements ValueAnimator.AnimatorUpdateListener {
        final TouchCheckBox box;

        ShrinkCircleUpdater(TouchCheckBox box) {
            this.box = box;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float val = ((Float)animator.getAnimatedValue()).floatValue();
            box.circleRadius = Math.min((int)((1.0F - val) * box.diameter * 0.375F + box.diameter * 0.3F), (int)(box.diameter * 0.5F));

            if(val >= 1.0F) {
                box.checked = false;
                box.animating = false;
                if(box.listener != null) {
                    box.listener.onCheckedChanged(box, false);
                }
            }

            box.invalidate();
        }
    }

    /*
     * Update handler for the grow phase. The radius is 0.37d times val plus 0.125d, so for d = 60 it
     * runs from 7 to 29. At val 1 it checks the box and notifies the listener; it clears animating
     * first so that animateCheckMark's guard lets it start.
     */

    static class GrowCircleUpdater implements ValueAnimator.AnimatorUpdateListener {
        final TouchCheckBox box;

        GrowCircleUpdater(TouchCheckBox box) {
            this.box = box;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float val = ((Float)animator.getAnimatedValue()).floatValue();
            box.circleRadius = (int)(box.diameter * val * 0.37F + box.diameter * 0.125F);

            if(val >= 1.0F) {
                box.checked = true;
                box.animating = false;
                if(box.listener != null) {
                    box.listener.onCheckedChanged(box, true);
                }

                box.animateCheckMark();
            }

            box.invalidate();
        }
    }

    /*
     * Update handler that draws the mark: progress follows val from 0 to 1, with a repaint at every
     * step, and animating clears when val reaches 1.
     */

    static class DrawMarkUpdater implements ValueAnimator.AnimatorUpdateListener {
        final TouchCheckBox box;

        DrawMarkUpdater(TouchCheckBox box) {
            this.box = box;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float val = ((Float)animator.getAnimatedValue()).floatValue();
            box.progress = val;
            box.invalidate();
            if(val >= 1.0F) {
                box.animating = false;
            }

        }
    }

    /*
     * Update handler that erases the mark: progress runs from 1 down to 0. At the end it clears
     * animating before calling animateUncheck, so that the shrink phase's guard lets it start.
     */

    static class EraseMarkUpdater implements ValueAnimator.AnimatorUpdateListener {
        final TouchCheckBox box;

        EraseMarkUpdater(TouchCheckBox box) {
            this.box = box;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float val = ((Float)animator.getAnimatedValue()).floatValue();
            box.progress = 1.0F - val;
            box.invalidate();
            if(val >= 1.0F) {
                box.animating = false;
                box.animateUncheck();
            }

        }
    }
}
