/*
 * ViewPager that can hold on to an adapter and install it only once the pager is attached to a
 * window.
 */
package com.pelteza.controls.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    PagerAdapter pendingAdapter;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so reattaching sets the same pending adapter again. With nothing
        // pending, the current adapter is left as it is.
        if(pendingAdapter !=null){
            super.setAdapter(pendingAdapter);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    public void setPendingAdapter(PagerAdapter adapter) {
        this.pendingAdapter = adapter;
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
