package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ConnectionsByPersonActivityClosure20 implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure20(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Animator animation) { }

    @Override
    public void b(Animator animation) {
        this.activity.avatarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void c(Animator animation) { }

    @Override
    public void d(Animator animation) { }
}
