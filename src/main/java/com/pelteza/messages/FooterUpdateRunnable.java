/*
 * Runs after a layout pass. It passes the adapter a footer flag, true when the list cannot scroll
 * further down, along with the layout manager, then redraws the list.
 */
package com.pelteza.messages;

import com.pelteza.app.Utils;

class FooterUpdateRunnable implements Runnable {
    final MessagesAllFragment fragment;

    FooterUpdateRunnable(MessagesAllFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        boolean canScroll = Utils.canScrollDown(fragment.recyclerView);
        fragment.adapter.updateFooterVisibility(!canScroll, fragment.layoutManager);
        fragment.adapter.notifyDataSetChanged();
    }
}
