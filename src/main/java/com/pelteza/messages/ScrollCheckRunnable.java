/*
 * Runs after a layout pass, posted by scrollToEnd. It shows the last row's load-more button only
 * when the list cannot scroll further down, and the footer follows the same rule.
 */
package com.pelteza.messages;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pelteza.R;
import com.pelteza.app.Utils;

class ScrollCheckRunnable implements Runnable {
    final MessagesBaseFragment fragment;

    ScrollCheckRunnable(MessagesBaseFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        LinearLayoutManager manager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
        // findViewByPosition returns null when the last row is not laid out. In that case only the
        // footer is updated.
        View lastItem = manager.findViewByPosition(fragment.adapter.getItemCount() - 1);
        boolean canScrollDown = Utils.canScrollDownWithManager(fragment.recyclerView, manager);

        if (lastItem != null) {
            View loadMoreButton = lastItem.findViewById(R.id.load_more_button);
            if (loadMoreButton != null) {
                loadMoreButton.setVisibility(canScrollDown ? View.GONE : View.VISIBLE);
            }
            // Re-lays out the row after the button's visibility changes, since GONE also frees the
            // button's space.
            lastItem.requestLayout();
        }

        fragment.adapter.setFooterVisible(!canScrollDown);
    }
}
