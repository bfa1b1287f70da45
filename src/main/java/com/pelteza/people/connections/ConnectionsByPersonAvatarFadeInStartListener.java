/*
 * Listener for the avatar grow-in animation. It makes the avatar visible as the animation starts,
 * so the scale frames can be seen; end, cancel and repeat do nothing.
 */
package com.pelteza.people.connections;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ConnectionsByPersonAvatarFadeInStartListener implements Animator.AnimatorListener {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonAvatarFadeInStartListener(ConnectionsByPersonActivity activity) {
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
