/*
 * Click listener bound to one emojicon. It reads adapter.listener at click time, so a listener set
 * after binding is still used.
 */
package com.pelteza.controls.emoji;

import android.view.View;

import com.rockerhieu.emojicon.emoji.Emojicon;

class EmojiAdapter$1 implements android.view.View.OnClickListener {
    final EmojiAdapter adapter;
    final Emojicon emojicon;

    EmojiAdapter$1(EmojiAdapter adapter, Emojicon emojicon) {
        this.adapter = adapter;
        this.emojicon = emojicon;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onEmojiconClicked(emojicon);
    }
}
