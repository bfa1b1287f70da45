/*
 * Applies a new chat message event to the all-messages list on the UI thread. The adapter records
 * the message against its request id, using the settings' total request count, and then the whole
 * list is redrawn.
 */
package com.pelteza.messages;

import android.util.Log;

import com.pelteza.events.NewChatMessageEvent;

class ChatMessageRunnable implements Runnable {
    final MessagesAllFragment fragment;
    final NewChatMessageEvent event;

    ChatMessageRunnable(MessagesAllFragment f, NewChatMessageEvent e) {
        fragment = f;
        event = e;
    }

    @Override
    public void run() {
        Log.v("MessagesAllFragment", "Updating request with id " + event.requestId);
        fragment.adapter.onNewMessage(event.requestId, event.message, event.timestamp, fragment.getApp().getSettings().getTotalRequests());
        fragment.adapter.notifyDataSetChanged();
    }
}
