/*
 * Updates the header on each frame of the collapse animation, with the animated value as alpha for
 * the overlay, the name header and, when stats began hidden, the stats block. While the value is
 * at or above the activity's scroll fraction it also slides the name header, scales the avatar
 * from its left edge and tints the navigation button; below that these views are left as they are.
 * The status bar colour changes only when translucent status is on.
 */
package com.pelteza.people.connections;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonHeaderCollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonHeaderCollapseUpdateListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(21)
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float)animation.getAnimatedValue()).floatValue();
        ViewHelper.setAlpha(this.activity.overlayLayout, value);
        float headerElevation;
        int color;
        PorterDuffColorFilter colorFilter;
        // Example: scrollFraction 0.4 and avatarOffset 100 with value 0.6 clamp 100 × 0.6 into
        // 0..100, giving a translation of 60; once value drops below 0.4 this block stops running.
        if(value >= this.activity.scrollFraction) {
            headerElevation = ScrollUtils.getFloat(this.activity.avatarOffset * value, 0.0F, this.activity.avatarOffset);
            ViewHelper.setTranslationX(this.activity.nameHeader, headerElevation);
            ViewHelper.setScaleX(this.activity.avatarView, value);
            ViewHelper.setScaleY(this.activity.avatarView, value);
            // The pivot sits on the left edge, vertically centred, so the avatar scales with its
            // left side fixed.
            ViewHelper.setPivotX(this.activity.avatarView, 0.0F);
            ViewHelper.setPivotY(this.activity.avatarView, this.activity.avatarView.getHeight() / 2);
            color = ScrollUtils.mixColors(-1, -16777216, value);
            // MULTIPLY tints the drawable by the colour mixed at ratio value; invalidate redraws
            // the button with the new filter.
            colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            this.activity.navButton.getDrawable().setColorFilter(colorFilter);
            this.activity.navButton.invalidate();
        }

        // Applied only when value is above the last scroll fraction, so the status bar alpha does
        // not drop below what the scroll position set.
        if (this.activity.useTranslucentStatus && this.activity.lastScrollFraction < value) {
            this.activity.getWindow().setStatusBarColor(ScrollUtils.getColorWithAlpha(value, -16777216));
        }

        if (this.activity.wasHidden) {
            ViewHelper.setAlpha(this.activity.statsContainer, value);
        }

        ViewHelper.setAlpha(this.activity.nameHeader, value);
    }
}
