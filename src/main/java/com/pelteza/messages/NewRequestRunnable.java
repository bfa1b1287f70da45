/*
 * UI-thread handler for a new-request event. It hides the footer, merges the request into the
 * adapter using the settings' total request count, and redraws the list.
 */
package com.pelteza.messages;

import android.view.View;

import com.pelteza.models.DetailsRequest;

class NewRequestRunnable implements Runnable {
    final MessagesAllFragment fragment;
    final DetailsRequest request;

    NewRequestRunnable(MessagesAllFragment f, DetailsRequest r) {
        fragment = f;
        request = r;
    }

    @Override
    public void run() {
        fragment.footer.setVisibility(View.GONE);

        fragment.adapter.updateRequest(request, fragment.getApp().getSettings().getTotalRequests());
        fragment.adapter.notifyDataSetChanged();

    }
}
