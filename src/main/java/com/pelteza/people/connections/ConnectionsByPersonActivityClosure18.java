package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ConnectionsByPersonActivityClosure18 implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure18(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Animator animation) {
        this.activity.avatarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void b(Animator animation) { }

    @Override
    public void c(Animator animation) { }

    @Override
    public void d(Animator animation) { }
}
