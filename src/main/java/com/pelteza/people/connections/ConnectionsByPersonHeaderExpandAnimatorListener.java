/*
 * Keeps the activity's isClosing flag true from the start to the end of the header expand
 * animation, so scroll updates and detail taps are ignored until it settles.
 */
package com.pelteza.people.connections;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ConnectionsByPersonHeaderExpandAnimatorListener extends AnimatorListenerAdapter {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonHeaderExpandAnimatorListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.activity.isClosing = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        this.activity.isClosing = true;
    }
}
