/*
 * Handles taps on custom tags in rendered chat HTML: only a tag named "rate" reaches the listener,
 * as onRateRequested.
 */
package com.pelteza.chat;

import com.pelteza.uiutils.HtmlTagHandler;

class ChatAdapterRateTagClickListener implements HtmlTagHandler.TagClickListener {
    final ChatAdapter adapter;

    ChatAdapterRateTagClickListener(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onTagClick(String tag) {
        // Other tags, and taps made while the adapter has no listener, are ignored.
        if (tag.equals("rate") && this.adapter.listener != null) {
            this.adapter.listener.onRateRequested();
        }
    }
}
