/*
 * Update handler for the shrink phase. The radius is min((1 - val) times 0.375d plus 0.3d, 0.5d):
 * for d = 60 it stays at 30 until val is about 0.47, is 29 at 0.5 and ends at 18. At val 1 it
 * unchecks the box, clears animating and notifies the listener.
 */
package com.pelteza.controls;

import com.nineoldandroids.animation.ValueAnimator;

class TouchCheckBox$2 implements ValueAnimator.AnimatorUpdateListener {
    final TouchCheckBox box;

    TouchCheckBox$2(TouchCheckBox box) {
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
