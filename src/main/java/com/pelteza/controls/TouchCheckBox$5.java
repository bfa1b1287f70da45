/*
 * Update handler that erases the mark: progress runs from 1 down to 0. At the end it clears
 * animating before calling animateUncheck, so that the shrink phase's guard lets it start.
 */
package com.pelteza.controls;

import com.nineoldandroids.animation.ValueAnimator;

class TouchCheckBox$5 implements ValueAnimator.AnimatorUpdateListener {
    final TouchCheckBox box;

    TouchCheckBox$5(TouchCheckBox box) {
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
