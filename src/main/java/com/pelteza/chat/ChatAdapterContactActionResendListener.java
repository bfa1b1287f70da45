/*
 * Click handler that reads the adapter's contact name, phone, email and saved flag when clicked
 * and passes them to the adapter listener's onRatingSubmit.
 */
package com.pelteza.chat;

import android.view.View;

class ChatAdapterContactActionResendListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapterContactActionResendListener(ChatAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onClick(View v) {
        this.adapter.listener.onRatingSubmit(this.adapter.contactName, this.adapter.contactPhone, this.adapter.contactEmail, this.adapter.contactSaved);
    }
}
