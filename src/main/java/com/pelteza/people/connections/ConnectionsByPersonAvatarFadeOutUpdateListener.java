/*
 * Scales the activity's avatar view uniformly about its centre, one scale value per animation
 * frame.
 */
package com.pelteza.people.connections;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonAvatarFadeOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonAvatarFadeOutUpdateListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws; the pivot is reset each
        // frame from the current width and height.
        float value = ((Float)animation.getAnimatedValue()).floatValue();
        ViewHelper.setPivotX(this.activity.avatarView, this.activity.avatarView.getWidth() / 2);
        ViewHelper.setPivotY(this.activity.avatarView, this.activity.avatarView.getHeight() / 2);
        ViewHelper.setScaleX(this.activity.avatarView, value);
        ViewHelper.setScaleY(this.activity.avatarView, value);
    }
}
