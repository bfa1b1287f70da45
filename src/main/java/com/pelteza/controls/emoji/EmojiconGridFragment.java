/*
 * Builds one emoji page as a GridView made in code, with its adapter taken from createAdapter, so
 * a subclass can change the data and keep the layout and click wiring. newInstance writes the
 * fields straight onto the instance, not into fragment arguments, so they exist only on an
 * instance made there. Any other instance has null emojicons and recents, which gives an empty
 * grid and no recents report. Each tap goes from the adapter listener to onEmojiconPicked.
 */
package com.pelteza.controls.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelteza.app.Utils;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * One page of the emoji picker: a grid of emojis. A pick is reported to the recents keeper and,
 * when the host activity listens for picks, to the activity.
 */
public class EmojiconGridFragment extends Fragment {
    private Emojicon[] emojicons;
    private EmojiconRecents recents;
    boolean useSystemDefault;
    EmojiAdapter adapter;

    public static EmojiconGridFragment newInstance(Emojicon[] emojicons, EmojiconRecents recents, boolean useSystemDefault) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        fragment.emojicons = emojicons;
        fragment.recents = recents;
        fragment.useSystemDefault = useSystemDefault;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT lets the grid fit as many columns of this width as its own width allows, so the
        // column count follows the screen.
        gridView.setColumnWidth(Utils.dpToPx(getActivity(), 48));
        gridView.setGravity(Gravity.CENTER);
        adapter = createAdapter();
        adapter.setOnEmojiconClickedListener(new EmoticonsPagerAdapter.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                onEmojiconPicked(emojicon);
            }
        });
        gridView.setAdapter(adapter);
        return gridView;
    }

    /**
     * A null array becomes an empty one, so the adapter never receives null.
     */
    EmojiAdapter createAdapter() {
        return new EmojiAdapter(getActivity(), emojicons != null ? emojicons : new Emojicon[0], useSystemDefault);
    }

    /**
     * The activity is told first, then recents; each step is skipped when its target is missing.
     */
    void onEmojiconPicked(Emojicon emojicon) {
        if (getActivity() instanceof EmoticonsPagerAdapter.OnEmojiconClickedListener) {
            ((EmoticonsPagerAdapter.OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
        }
        if (recents != null) {
            recents.addRecentEmoji(getActivity(), emojicon);
        }
    }
}
