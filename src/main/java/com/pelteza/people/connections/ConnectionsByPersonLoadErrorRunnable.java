/*
 * Shows the loading layout with an animation loaded from a resource id and hides the reviews
 * container, as a Runnable that can be posted for later execution.
 */
package com.pelteza.people.connections;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ConnectionsByPersonLoadErrorRunnable implements Runnable {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonLoadErrorRunnable(ConnectionsByPersonActivity activity) {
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
