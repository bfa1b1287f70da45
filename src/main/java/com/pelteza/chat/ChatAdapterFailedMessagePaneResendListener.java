/*
 * Click handler tied to one message and its list position, both fixed when it is created; a click
 * hands the pair to the listener's onMessageClick.
 */
package com.pelteza.chat;

import android.view.View;

import com.pelteza.models.Message;

class ChatAdapterFailedMessagePaneResendListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final Message message;
    /**
     * Not re-read from the holder on click, so the listener receives the position the row had at
     * bind time.
     */
    final int position;

    ChatAdapterFailedMessagePaneResendListener(ChatAdapter adapter, Message message, int position) { this.adapter = adapter;
        this.message = message;
        this.position = position; }

    @Override
    public void onClick(View v) {
        this.adapter.listener.onMessageClick(this.message, this.position);
    }
}
