/*
 * Update handler for the grow phase. The radius is 0.37d times val plus 0.125d, so for d = 60 it
 * runs from 7 to 29. At val 1 it checks the box and notifies the listener; it clears animating
 * first so that animateCheckMark's guard lets it start.
 */
package com.pelteza.controls;

import com.nineoldandroids.animation.ValueAnimator;

class TouchCheckBox$3 implements ValueAnimator.AnimatorUpdateListener {
    final TouchCheckBox box;

    TouchCheckBox$3(TouchCheckBox box) {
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
