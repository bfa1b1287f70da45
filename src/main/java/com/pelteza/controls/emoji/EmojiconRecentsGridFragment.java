package com.pelteza.controls.emoji;

import android.content.Context;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * The picker's first page: the emojis picked last (EmojiconRecentsManager), newest first; a pick
 * on any page moves that emoji to the front here.
 */
public class EmojiconRecentsGridFragment extends EmojiconGridFragment implements EmojiconRecents {

    public static EmojiconRecentsGridFragment newInstance(boolean useSystemDefault) {
        EmojiconRecentsGridFragment fragment = new EmojiconRecentsGridFragment();
        fragment.useSystemDefault = useSystemDefault;
        return fragment;
    }

    @Override
    EmojiAdapter createAdapter() {
        return new EmojiAdapter(getActivity(), EmojiconRecentsManager.getInstance(getActivity()), useSystemDefault);
    }

    @Override
    void onEmojiconPicked(Emojicon emojicon) {
        super.onEmojiconPicked(emojicon);
        addRecentEmoji(getActivity(), emojicon);
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        EmojiconRecentsManager.getInstance(context).push(emojicon);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
