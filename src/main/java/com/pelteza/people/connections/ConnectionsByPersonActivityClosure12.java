package com.pelteza.people.connections;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ConnectionsByPersonActivityClosure12 extends AnimatorListenerAdapter {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure12(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Animator animation) {
        this.activity.isClosing = false;
    }

    @Override
    public void a(Animator animation) {
        this.activity.isClosing = true;
        this.activity.connectionsList.setEnabled(true);
    }
}
