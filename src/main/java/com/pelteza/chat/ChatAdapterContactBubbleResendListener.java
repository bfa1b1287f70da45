/*
 * Click handler for the contact bubble that passes the adapter's contact fields, as they stand at
 * click time, to the listener's onRatingSubmit.
 */
package com.pelteza.chat;

import android.view.View;

class ChatAdapterContactBubbleResendListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapterContactBubbleResendListener(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onClick(View v) {
        this.adapter.listener.onRatingSubmit(this.adapter.contactName, this.adapter.contactPhone, this.adapter.contactEmail, this.adapter.contactSaved);
    }
}
