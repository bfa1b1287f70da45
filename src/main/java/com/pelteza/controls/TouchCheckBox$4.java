/*
 * Update handler that draws the mark: progress follows val from 0 to 1, with a repaint at every
 * step, and animating clears when val reaches 1.
 */
package com.pelteza.controls;

import com.nineoldandroids.animation.ValueAnimator;

class TouchCheckBox$4 implements ValueAnimator.AnimatorUpdateListener {
    final TouchCheckBox box;

    TouchCheckBox$4(TouchCheckBox box) {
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
