/*
 * Click handler for footer rows: it works out which footer was tapped and calls the listener's
 * primary or secondary footer action, chosen by that footer's type.
 */
package com.pelteza.chat;

import android.view.View;

class ChatAdapterFooterClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ChatAdapterFooterViewHolder viewHolder;

    ChatAdapterFooterClickListener(ChatAdapter adapter, ChatAdapterFooterViewHolder viewHolder) { this.adapter = adapter;
        this.viewHolder = viewHolder; }

    @Override
    public void onClick(View v) {
        int pos = this.viewHolder.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, meaning the holder is no longer bound to an item, so the
        // click is ignored.
        if(pos != -1) {
            // Footer items come after the messages
            pos -= this.adapter.messages.size();
            // Example: with 10 messages, adapter position 11 gives footer index 1; type 2 calls
            // the secondary action, 1 the primary action, and any other type nothing.
            int type = ((Integer)this.adapter.footerTypes.get(pos)).intValue();
            if(type == 2) {
                this.adapter.listener.onFooterSecondaryAction();
            } else if(type == 1) {
                this.adapter.listener.onFooterPrimaryAction();
            }
        }

    }
}
