package com.pelteza.people.connections;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ConnectionsByPersonActivityClosure16 implements Runnable {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonActivityClosure16(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Animation animationIn = AnimationUtils.loadAnimation(this.activity, 2131034142);
        this.activity.loadingLayout.startAnimation(animationIn);
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
        this.activity.reviewsContainer.setVisibility(View.GONE);
    }
}
