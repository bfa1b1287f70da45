package com.pelteza.people.connections;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonActivityClosure11 implements ValueAnimator.AnimatorUpdateListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure11(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(21)
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float)animation.n()).floatValue();
        ViewHelper.a(this.activity.overlayLayout, value);
        if (activity.scrollFraction < value) {
            float headerElevation =
                    ScrollUtils.getFloat(this.activity.avatarOffset * value, 0.0F, this.activity.avatarOffset);
            ViewHelper.i(this.activity.nameHeader, headerElevation);
            ViewHelper.g(this.activity.avatarView, value);
            ViewHelper.h(this.activity.avatarView, value);
            ViewHelper.b(this.activity.avatarView, 0.0F);
            ViewHelper.c(this.activity.avatarView, this.activity.avatarView.getHeight() / 2);
            int color = ScrollUtils.mixColors(-1, Color.BLACK, value);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color,
                    PorterDuff.Mode.MULTIPLY);
            this.activity.navButton.getDrawable().setColorFilter(colorFilter);
            this.activity.navButton.invalidate();
        }

        if (this.activity.lastScrollFraction < value && this.activity.useTranslucentStatus) {
            this.activity.getWindow()
                    .setStatusBarColor(ScrollUtils.getColorWithAlpha(value, this.activity.statusBarColor));
        }

        if (this.activity.wasHidden) {
            ViewHelper.a(this.activity.statsContainer, value);
            int color = ScrollUtils.mixColors(Color.WHITE, Color.BLACK, value);
            this.activity.responseRateView.setTextColor(color);
            this.activity.responseTimeView.setTextColor(color);
        }

        ViewHelper.a(this.activity.nameHeader, value);
    }
}
