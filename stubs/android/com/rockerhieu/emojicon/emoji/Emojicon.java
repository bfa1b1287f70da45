// Stand-in for emojicon's com.rockerhieu.emojicon.emoji.Emojicon (not served by any registry): one
// emoji, held as its string.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /** The emoji's string. */
    public String a() {
        return emoji;
    }
}
