package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ConnectionsByPersonActivityClosure18 implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure18(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.avatarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) { }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
