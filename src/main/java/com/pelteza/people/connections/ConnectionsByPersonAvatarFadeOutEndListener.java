/*
 * Listener for the avatar fade-out. It hides the avatar only when the animation ends, so the view
 * stays visible while the frames run.
 */
package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ConnectionsByPersonAvatarFadeOutEndListener implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonAvatarFadeOutEndListener(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Uses INVISIBLE rather than GONE, so the avatar keeps its layout space.
        this.activity.avatarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
}
