package com.pelteza.chat;

import com.pelteza.uiutils.HtmlTagHandler;

class ChatAdapterClosure implements HtmlTagHandler.TagClickListener {
    final ChatAdapter adapter;

    ChatAdapterClosure(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onTagClick(String tag) {
        if (tag.equals("rate") && this.adapter.listener != null) {
            this.adapter.listener.onRateRequested();
        }
    }
}
