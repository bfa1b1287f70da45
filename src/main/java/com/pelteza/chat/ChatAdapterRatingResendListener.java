/*
 * Click handler that passes the adapter's pendingIndex and pendingTag, read when clicked, to
 * onItemAction; nothing happens while the adapter has no listener.
 */
package com.pelteza.chat;

import android.view.View;

class ChatAdapterRatingResendListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapterRatingResendListener(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onClick(View v) {
        if(this.adapter.listener != null) {
            this.adapter.listener.onItemAction(this.adapter.pendingIndex, this.adapter.pendingTag);
        }

    }
}
