/*
 * Keeps the activity's isClosing flag true for the length of the header collapse animation, which
 * the scroll and details listeners check before acting.
 */
package com.pelteza.people.connections;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ConnectionsByPersonHeaderCollapseAnimatorListener extends AnimatorListenerAdapter {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonHeaderCollapseAnimatorListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.activity.isClosing = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.activity.isClosing = true;
        // The connections list is enabled again as soon as collapse begins.
        this.activity.connectionsList.setEnabled(true);
    }
}
