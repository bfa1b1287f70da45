/*
 * Finishes the header collapse when its animation ends: it hides the overlay, empties the reviews
 * adapter and hides the stats block again if it began hidden; start, cancel and repeat do nothing.
 */
package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonHeaderCollapseEndListener implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonHeaderCollapseEndListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Stats are hidden only if they began hidden and the scroll fraction is below 1; alpha
        // goes back to 1 so a later show is not transparent.
        if (this.activity.wasHidden && this.activity.lastScrollFraction < 1.0F) {
            this.activity.statsContainer.setVisibility(View.GONE);
            ViewHelper.setAlpha(this.activity.statsContainer, 1.0F);
        }

        this.activity.overlayLayout.setVisibility(View.GONE);
        // The adapter may be null here, so clearing is guarded.
        if(activity.reviewsAdapter != null) {
            this.activity.reviewsAdapter.clearReviews();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
