/*
 * Builds each page's GridView in code when the ViewPager asks for it. Page 0 gets an adapter over
 * the shared recents list, and page n gets one over CATEGORIES[n - 1]. Every adapter gets the same
 * tap handler: it pushes the emoji into the recents singleton, refreshes page 0 if that page
 * exists, then forwards the emoji to the listener. The recentsAdapter field links these steps;
 * instantiateItem sets it for page 0 and destroyItem clears it.
 */
package com.pelteza.controls.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.Utils;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;

/**
 * The pages of the chat's emoji panel: page 0 holds the emojis picked last, pages 1 to 5 the
 * categories (people, nature, objects, places, symbols). Each page is a grid; a pick goes to the
 * listener and to the front of the recent emojis.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {

    /** Receives the emoji the user tapped. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * The order fixes the pages: index 0 is page 1 (People) and index 4 is page 5 (Symbols).
     */
    private static final Emojicon[][] CATEGORIES = {People.a, Nature.a, Objects.a, Places.a, Symbols.a};

    private final CheckMateActivity activity;
    private final OnEmojiconClickedListener listener;
    private final EmojiconRecentsManager recents;
    private EmojiAdapter recentsAdapter;

    public EmoticonsPagerAdapter(CheckMateActivity activity, OnEmojiconClickedListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.recents = EmojiconRecentsManager.getInstance(activity);
    }

    public boolean hasRecentEmojis() {
        return recents.size() > 0;
    }

    @Override
    public int getCount() {
        // One page per category plus the recents page: 5 + 1 = 6.
        return CATEGORIES.length + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(Utils.dpToPx(activity, 48));
        gridView.setGravity(Gravity.CENTER);
        EmojiAdapter adapter;
        if (position == 0) {
            // Kept so that taps on any page can refresh this page after a push.
            adapter = new EmojiAdapter(activity, recents, true);
            recentsAdapter = adapter;
        } else {
            // For example, position 3 uses CATEGORIES[2], the Objects emojis.
            adapter = new EmojiAdapter(activity, CATEGORIES[position - 1], false);
        }
        adapter.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // The push comes before notifyDataSetChanged, so the refresh runs after the list
                // has changed.
                recents.push(emojicon);
                if (recentsAdapter != null) {
                    recentsAdapter.notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onEmojiconClicked(emojicon);
                }
            }
        });
        gridView.setAdapter(adapter);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (position == 0) {
            // Once page 0 is destroyed, taps on other pages stop notifying its discarded adapter.
            recentsAdapter = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so the match is by identity.
        return view == object;
    }
}
