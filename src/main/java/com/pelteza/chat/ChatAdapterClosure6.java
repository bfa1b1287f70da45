package com.pelteza.chat;

import android.view.View;

class ChatAdapterClosure6 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapterClosure6(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onClick(View v) {
        if(this.adapter.listener != null) {
            this.adapter.listener.onItemAction(this.adapter.pendingIndex, this.adapter.pendingTag);
        }

    }
}
