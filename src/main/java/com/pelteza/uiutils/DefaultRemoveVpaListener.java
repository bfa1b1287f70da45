/*
 * Listener of one item's remove animation in ItemsSlideUpAnimator: it tells the animator when the
 * animation starts and, once it ends, puts the faded and shifted view back to its resting look
 * (the view is recycled), reports the removal as finished and lets the animator drop the holder
 * from its running animations.
 */
package com.pelteza.uiutils;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
    final ItemsSlideUpAnimator animator;
    final RecyclerView.ViewHolder holder;

    DefaultRemoveVpaListener(ItemsSlideUpAnimator animator, RecyclerView.ViewHolder holder) {
        this.animator = animator;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(View view) {
        animator.dispatchRemoveStarting(holder);
    }

    @Override
    public void onAnimationEnd(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setTranslationY(view, 0);
        animator.dispatchRemoveFinished(holder);
        animator.endAnimation(holder);
    }

    @Override
    public void onAnimationCancel(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setTranslationY(view, 0);
    }
}
