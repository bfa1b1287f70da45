/*
 * Dialog that shows an emoji picker: a pager of six grids, with recents first and then five
 * categories, plus six tab buttons and a backspace key. onCreateView inflates the views and setup
 * wires them; setup runs from onActivityCreated because it needs both the host activity and
 * rootLayout. The pager adapter is handed over as pending, so the pager installs it when attached.
 * EmojiconRecentsManager supplies the page to open on.
 */
package com.pelteza.controls.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.pelteza.R;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Nature;
import com.rockerhieu.emojicon.emoji.Objects;
import com.rockerhieu.emojicon.emoji.People;
import com.rockerhieu.emojicon.emoji.Places;
import com.rockerhieu.emojicon.emoji.Symbols;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class EmojiDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, EmojiconRecents {
    private int selectedPage = -1;
    /**
     * Passed to every grid fragment; this class never changes it from false.
     */
    private boolean useSystemDefaults = false;
    private RelativeLayout rootLayout;
    private InputMethodManager inputMethodManager;
    CustomViewPager pager;
    private View[] tabViews;
    private List<EmojiconGridFragment> gridFragments;
    private EmojiconRecentsManager recentsManager;


    /**
     * Receives backspace presses when set; the backspace handler skips it while it is null.
     */
    EmojiconsFragment.OnEmojiconBackspaceClickedListener backspaceListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_dialog_emoji, null, false);
        // Drops the dialog's title bar. The feature must be requested before the window's content
        // is set up, which is why it happens here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setup(getActivity());
    }

    private void setup(Activity parent) {

        inputMethodManager = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
        pager = (CustomViewPager) rootLayout.findViewById(R.id.emojis_pager);
        pager.addOnPageChangeListener(this);
        // Order matters: index i here is the page that tab i selects, so recents is page 0 and
        // Symbols is page 5.
        gridFragments = new ArrayList<>();
        gridFragments.add(EmojiconRecentsGridFragment.newInstance(useSystemDefaults));
        gridFragments.add(EmojiconGridFragment.newInstance(People.a, this, useSystemDefaults));
        gridFragments.add(EmojiconGridFragment.newInstance(Nature.a, this, useSystemDefaults));
        gridFragments.add(EmojiconGridFragment.newInstance(Objects.a, this, useSystemDefaults));
        gridFragments.add(EmojiconGridFragment.newInstance(Places.a, this, useSystemDefaults));
        gridFragments.add(EmojiconGridFragment.newInstance(Symbols.a, this, useSystemDefaults));

        EmojiDialogFragment.EmojisPagerAdapter adapter = new EmojiDialogFragment.EmojisPagerAdapter(getChildFragmentManager(), gridFragments);

        // Given as pending rather than set directly, so the pager sets it when it attaches to the
        // window.
        pager.setPendingAdapter(adapter);

        tabViews = new View[6];
        tabViews[0] = rootLayout.findViewById(R.id.emojis_tab_0_recents);
        tabViews[1] = rootLayout.findViewById(R.id.emojis_tab_1_people);
        tabViews[2] = rootLayout.findViewById(R.id.emojis_tab_2_nature);
        tabViews[3] = rootLayout.findViewById(R.id.emojis_tab_3_objects);
        tabViews[4] = rootLayout.findViewById(R.id.emojis_tab_4_cars);
        tabViews[5] = rootLayout.findViewById(R.id.emojis_tab_5_punctuation);

        for (int i = 0; i < tabViews.length; i++) {
            // Each tab listener captures its own index i as the target page.
            tabViews[i].setOnClickListener(new TabClickListener(this, i));
        }

        View backspace = rootLayout.findViewById(R.id.emojis_backspace);
        // Passes 1000 and 50 to RepeatListener along with the handler that forwards to
        // backspaceListener, so holding the key repeats that handler.
        backspace.setOnTouchListener(new EmojiconsFragment.RepeatListener(1000, 50, new BackspaceClickListener(this)));

        recentsManager = EmojiconRecentsManager.getInstance(parent);
        // Opens on the stored page, except that an empty recents page 0 is replaced by page 1: a
        // stored 0 with no recents opens People.
        int page = recentsManager.getRecentPage();
        if(page==0&&recentsManager.size()==0){
            page=1;
        }
        // Page 0 is handled by calling onPageSelected directly; any other page is reached by
        // jumping there without smooth scrolling.
        if(page==0){
            onPageSelected(page);
        }else{
            pager.setCurrentItem(page,false);
        }
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /*
     * Pager adapter that serves prebuilt grid fragments by position, so the page count and order are
     * those of the list it is given.
     */

    static class EmojisPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Holds the same list the dialog built, not a copy, so changes to that list change the pages.
         */
        private List<EmojiconGridFragment> fragments;

        public EmojisPagerAdapter(FragmentManager fm, List<EmojiconGridFragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }
    }

    /*
     * Tab click handler that moves the dialog's pager to the tab's page index, with the pager's
     * default smooth scroll.
     */

    static class TabClickListener implements android.view.View.OnClickListener {
        final EmojiDialogFragment fragment;
        final int page;

        TabClickListener(EmojiDialogFragment fragment, int page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void onClick(View view) {
            fragment.pager.setCurrentItem(page);
        }
    }

    /*
     * Handler run by the backspace key's repeat listener. It forwards the view to backspaceListener
     * only when one is set.
     */

    static class BackspaceClickListener implements android.view.View.OnClickListener {
        final EmojiDialogFragment fragment;

        BackspaceClickListener(EmojiDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if(fragment.backspaceListener != null) {
                fragment.backspaceListener.a(view);
            }

        }
    }
}
