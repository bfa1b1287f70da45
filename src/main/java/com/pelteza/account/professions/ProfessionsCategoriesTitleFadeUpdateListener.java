/*
 * Animation update listener that cross-fades the screen's overlay view and title: the animated
 * value becomes the overlay's alpha, and the title colour's alpha is its complement.
 */
package com.pelteza.account.professions;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;

class ProfessionsCategoriesTitleFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ProfessionsCategoriesActivity activity;
    final int textColor;

    ProfessionsCategoriesTitleFadeUpdateListener(ProfessionsCategoriesActivity activity, int i) {
        this.activity = activity;
        this.textColor = i;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        this.activity.overlayView.setAlpha(value);
        // For example, a value of 0.25 gives the overlay alpha 0.25 and the title textColor at
        // alpha 0.75; a value of 1 makes the title fully transparent.
        this.activity.titleView.setTextColor(ScrollUtils.getColorWithAlpha(1.0f - value, this.textColor));
    }
}
