package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonActivityClosure14 implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure14(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Animator animation) {
    }

    @Override
    public void b(Animator animation) {
        if (this.activity.wasHidden && this.activity.lastScrollFraction < 1.0F) {
            this.activity.statsContainer.setVisibility(View.GONE);
            ViewHelper.a(this.activity.statsContainer, 1.0F);
        }

        this.activity.overlayLayout.setVisibility(View.GONE);
        if(activity.reviewsAdapter != null) {
            this.activity.reviewsAdapter.clear();
        }
    }

    @Override
    public void c(Animator animation) {
    }

    @Override
    public void d(Animator animation) {
    }
}
