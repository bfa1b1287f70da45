package com.pelteza.people.connections;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ConnectionsByPersonActivityClosure12 extends AnimatorListenerAdapter {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure12(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.isClosing = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.isClosing = true;
        this.activity.connectionsList.setEnabled(true);
    }
}
