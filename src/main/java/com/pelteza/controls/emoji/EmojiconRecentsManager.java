/*
 * Loads the saved list once, in the private constructor that getInstance runs on first use. From
 * then on the in-memory list is the working copy: push edits it and rewrites the whole preference
 * string after every change. Entries are stored as their a() strings joined by the delimiter, and
 * on load each piece is rebuilt with new Emojicon.
 */
package com.pelteza.controls.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

/**
 * The emojis picked last, newest first, kept in the "emojicon" preferences so they survive a
 * restart; one instance per process. Also holds the picker page to open on.
 */
public class EmojiconRecentsManager extends ArrayList<Emojicon> {
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String PREF_PAGE = "recent_page";
    private static final String DELIMITER = "~";
    private static final int MAX_RECENTS = 40;

    private static EmojiconRecentsManager instance;

    private final Context context;

    private EmojiconRecentsManager(Context context) {
        // Holding the application context keeps the shared instance from referencing whichever
        // activity first asked for it.
        this.context = context.getApplicationContext();
        loadRecents();
    }

    /**
     * Synchronized so that two threads calling at the same first moment cannot build two
     * instances.
     */
    public static synchronized EmojiconRecentsManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiconRecentsManager(context);
        }
        return instance;
    }

    public int getRecentPage() {
        // Gives 0 when no page has been saved.
        return getPreferences().getInt(PREF_PAGE, 0);
    }

    /** Puts the emoji first, dropping an earlier copy of it and the oldest beyond the limit. */
    public void push(Emojicon emojicon) {
        // Walking backwards means remove(i) only shifts entries already checked. Example: [A, B,
        // C] plus B gives [B, A, C], and a new emoji on a full list of 40 drops the last one.
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).a().equals(emojicon.a())) {
                remove(i);
            }
        }
        add(0, emojicon);
        while (size() > MAX_RECENTS) {
            remove(size() - 1);
        }
        saveRecents();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void loadRecents() {
        String saved = getPreferences().getString(PREF_RECENTS, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String emoji : saved.split(DELIMITER)) {
                if (emoji.length() > 0) {
                    add(new Emojicon(emoji));
                }
            }
        }
    }

    private void saveRecents() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                builder.append(DELIMITER);
            }
            builder.append(get(i).a());
        }
        // apply() writes in the background, so push does not wait for the disk.
        getPreferences().edit().putString(PREF_RECENTS, builder.toString()).apply();
    }
}
