/*
 * Runs after a layout pass. When updateLoadMoreState returns false, the footer is shown only if
 * the list cannot scroll further down.
 */
package com.pelteza.messages;

import com.pelteza.app.Utils;

class FooterStateRunnable implements Runnable {
    final MessagesAllFragment fragment;

    FooterStateRunnable(MessagesAllFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (!fragment.adapter.updateLoadMoreState(fragment.getApp().getSettings().getTotalRequests())) {
            boolean canScroll = Utils.canScrollDown(fragment.recyclerView);
            fragment.adapter.setFooterVisible(!canScroll);
        }
    }
}
