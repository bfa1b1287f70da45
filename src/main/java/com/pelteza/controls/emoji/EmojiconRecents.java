package com.pelteza.controls.emoji;

import android.content.Context;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Something that keeps the emojis the user picked last; the grid pages report each pick to it.
 */
public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
