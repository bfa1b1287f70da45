/*
 * Pager adapter that serves prebuilt grid fragments by position, so the page count and order are
 * those of the list it is given.
 */
package com.pelteza.controls.emoji;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class EmojiDialogFragment$EmojisPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Holds the same list the dialog built, not a copy, so changes to that list change the pages.
     */
    private List<EmojiconGridFragment> fragments;

    public EmojiDialogFragment$EmojisPagerAdapter(FragmentManager fm, List<EmojiconGridFragment> fragments)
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
