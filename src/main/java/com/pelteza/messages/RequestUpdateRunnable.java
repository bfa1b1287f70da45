/*
 * UI-thread handler for an updated request. It merges the request into the adapter and redraws.
 * The footer and list container are hidden only when the adapter holds at least one request, so an
 * empty list keeps its footer.
 */
package com.pelteza.messages;

import android.view.View;

import com.pelteza.models.DetailsRequest;

class RequestUpdateRunnable implements Runnable {
    final MessagesAllFragment fragment;
    final DetailsRequest request;

    RequestUpdateRunnable(MessagesAllFragment f, DetailsRequest r) {
        fragment = f;
        request = r;
    }

    @Override
    public void run() {
        fragment.adapter.updateRequest(request, fragment.getApp().getSettings().getTotalRequests());
        fragment.adapter.notifyDataSetChanged();

        if (fragment.adapter.hasRequests()) {
            fragment.footer.setVisibility(View.GONE);
            fragment.listContainer.setVisibility(View.GONE);
        }
    }
}
