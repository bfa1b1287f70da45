package com.pelteza.people.connections;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonActivityClosure19 implements ValueAnimator.AnimatorUpdateListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure19(ConnectionsByPersonActivity activity) {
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
