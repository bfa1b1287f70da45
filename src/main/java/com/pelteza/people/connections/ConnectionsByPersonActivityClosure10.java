package com.pelteza.people.connections;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ConnectionsByPersonActivityClosure10 extends AnimatorListenerAdapter {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure10(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Animator animation) {
        super.b(animation);
        this.activity.isClosing = false;
    }

    @Override
    public void a(Animator animation) {
        super.a(animation);
        this.activity.isClosing = true;
    }
}
