package com.pelteza.controls.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Puts the app's own emoji images into a text: each emoji character for which a drawable named
 * emoji_<code point in hex> exists (e.g. emoji_1f600) is covered with a CustomEmojiconSpan of the
 * given size. Emojis without an image stay as text.
 */
public class CustomEmojiconHandler {

    public static void addEmojis(Context context, SpannableStringBuilder text, int emojiSize) {
        int length = text.length();
        int i = 0;
        while (i < length) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            if (isEmojiCandidate(codePoint)) {
                int resourceId = context.getResources().getIdentifier(
                        "emoji_" + Integer.toHexString(codePoint), "drawable", context.getPackageName());
                if (resourceId != 0) {
                    text.setSpan(new CustomEmojiconSpan(context, resourceId, emojiSize), i, i + charCount,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += charCount;
        }
    }

    /** Emojis are either outside the basic plane or among the symbols from U+2000 to U+32FF. */
    private static boolean isEmojiCandidate(int codePoint) {
        return codePoint > 0xFFFF || (codePoint >= 0x2000 && codePoint <= 0x32FF);
    }
}
