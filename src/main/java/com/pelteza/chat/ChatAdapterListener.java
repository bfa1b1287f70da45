/*
 * Callbacks that the chat list's click and tag handlers call to hand the user's actions back to
 * the owner of the adapter.
 */
package com.pelteza.chat;

import com.pelteza.models.Message;

public interface ChatAdapterListener {

    void onRatingSubmit(String name, String phone, String email, boolean saved);

    void onItemAction(int index, String tag);

    void onRateRequested();

    void onFooterPrimaryAction();

    void onFooterSecondaryAction();

    void onMessageClick(Message message, int position);
}
