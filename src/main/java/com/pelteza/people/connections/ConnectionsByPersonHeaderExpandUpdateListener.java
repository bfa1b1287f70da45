/*
 * Updates the header on each frame of the expand animation, fading the overlay and name header in
 * with the animated value. Once the value passes the activity's scroll fraction it also moves the
 * name header, grows the avatar from its left edge and tints the navigation button. With
 * translucent status on, the status bar takes statusBarColor at the animated alpha, and when stats
 * began hidden the stats block and its two text views follow the value too.
 */
package com.pelteza.people.connections;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonHeaderExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonHeaderExpandUpdateListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(21)
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float)animation.getAnimatedValue()).floatValue();
        ViewHelper.setAlpha(this.activity.overlayLayout, value);
        // The comparison is strict here, while the collapse update uses at-or-above, so at exactly
        // scrollFraction these views are not touched.
        if (activity.scrollFraction < value) {
            // The value is clamped to 0..avatarOffset: for example, value 0.5 with avatarOffset 80
            // gives a translation of 40.
            float headerElevation =
                    ScrollUtils.getFloat(this.activity.avatarOffset * value, 0.0F, this.activity.avatarOffset);
            ViewHelper.setTranslationX(this.activity.nameHeader, headerElevation);
            ViewHelper.setScaleX(this.activity.avatarView, value);
            ViewHelper.setScaleY(this.activity.avatarView, value);
            ViewHelper.setPivotX(this.activity.avatarView, 0.0F);
            ViewHelper.setPivotY(this.activity.avatarView, this.activity.avatarView.getHeight() / 2);
            // The mix ratio is the animated value, so the tint moves between the two colours frame
            // by frame.
            int color = ScrollUtils.mixColors(-1, Color.BLACK, value);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color,
                    PorterDuff.Mode.MULTIPLY);
            this.activity.navButton.getDrawable().setColorFilter(colorFilter);
            this.activity.navButton.invalidate();
        }

        // The status bar alpha is raised only above what the last scroll fraction already gave.
        if (this.activity.lastScrollFraction < value && this.activity.useTranslucentStatus) {
            this.activity.getWindow()
                    .setStatusBarColor(ScrollUtils.getColorWithAlpha(value, this.activity.statusBarColor));
        }

        if (this.activity.wasHidden) {
            ViewHelper.setAlpha(this.activity.statsContainer, value);
            // The response rate and response time texts are recoloured in step with the stats
            // fade.
            int color = ScrollUtils.mixColors(Color.WHITE, Color.BLACK, value);
            this.activity.responseRateView.setTextColor(color);
            this.activity.responseTimeView.setTextColor(color);
        }

        ViewHelper.setAlpha(this.activity.nameHeader, value);
    }
}
