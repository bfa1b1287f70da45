/*
 * Animates RecyclerView items with the recyclerview-animators base class. Added items slide up
 * from one item-height below while fading in; removed items slide down and fade out.
 */
package com.pelteza.uiutils;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class ItemsSlideUpAnimator extends BaseItemAnimator {

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Before the add animation, each item starts one own height lower and fully transparent,
        // so a 120 px row starts 120 px down.
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getHeight());
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        // Removal uses the per-holder start delay from the base class; the add animation sets no
        // delay here.
        ViewCompat.animate(holder.itemView)
                .translationY(holder.itemView.getHeight())
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(this, holder))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        // withLayer draws the view in a hardware layer while the fade-in runs.
        ViewCompat.animate(holder.itemView)
                .alpha(1)
                .translationY(0)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .withLayer()
                .setListener(new DefaultAddVpaListener(this, holder))
                .start();
    }
}
