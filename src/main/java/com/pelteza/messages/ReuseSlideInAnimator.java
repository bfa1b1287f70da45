/*
 * Slide-in-up item animator that always lets RecyclerView reuse the existing ViewHolder for an
 * updated item, so changed rows are rebound in place.
 */
package com.pelteza.messages;

import android.support.v7.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

class ReuseSlideInAnimator extends SlideInUpAnimator {
    final MessagesBaseFragment fragment;

    ReuseSlideInAnimator(MessagesBaseFragment f) {
        fragment = f;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}
