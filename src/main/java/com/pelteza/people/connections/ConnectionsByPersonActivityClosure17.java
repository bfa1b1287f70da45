package com.pelteza.people.connections;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonActivityClosure17 implements ValueAnimator.AnimatorUpdateListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure17(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float)animation.n()).floatValue();
        ViewHelper.b(this.activity.avatarView, this.activity.avatarView.getWidth() / 2);
        ViewHelper.c(this.activity.avatarView, this.activity.avatarView.getHeight() / 2);
        ViewHelper.g(this.activity.avatarView, value);
        ViewHelper.h(this.activity.avatarView, value);
    }
}
