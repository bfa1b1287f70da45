/*
 * Builds a horizontally scrolling row of text tabs for a ViewPager, one per adapter page, and
 * keeps the row in step with the pager. setViewPager fills the TabStrip with tabs and registers a
 * PageListener. As the pager scrolls, the listener passes the page and its scroll fraction to the
 * strip, which redraws a bar blended between the current and next tab, and scrolls the row to
 * follow. Tapping a tab sets the pager's current item, which comes back through the same listener.
 * Settings such as setDistributeEvenly only affect tabs built by a later setViewPager.
 */
package com.pelteza.controls.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager (the emoji panel's categories): one tab per page, titled with the
 * page title, a coloured bar under the selected tab; tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the colour of the bar under the tab at a position. */
    public interface TabColorizer {
        /**
         * Called on every draw of the strip with the selected position, so the colour can differ
         * from tab to tab.
         */
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read only while tabs are built, so changing it after setViewPager leaves the existing tabs
     * as they are.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to at least the visible width, which the weighted tabs of
        // distributeEvenly need in order to share it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        // The bar colour is only read in onDraw, so the strip must redraw to pick up the new
        // colorizer.
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so repeated calls do not pile up tabs; passing null leaves an
        // empty row.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // 12 dp converted to pixels for this screen, used on all four sides of every tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title != null ? title : "");
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip, whatever
                // the length of its title.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                tabView.setLayoutParams(lp);
            }
            // Copied to a final local so each click handler keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Puts the bar under the pager's current page right away instead of waiting for the first
        // scroll event.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Aims the scroll at the tab's left edge plus the scrolled fraction of its width; for
            // example, a tab at left 300 px that is 120 px wide, at offset 0.25, gives 330.
            int target = selected.getLeft() + (int) (offset * selected.getWidth());
            scrollTo(target, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions that have no tab, as when the adapter has more pages than the strip
            // holds.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
            // Marks only the new page's tab as selected, so selector-based text styles follow the
            // page.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** The tabs' row; draws the bar under the selected tab. */
    static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the bar would never be drawn.
            setWillNotDraw(false);
            // The bar is 3 dp tall, drawn flush with the strip's bottom edge.
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // No bar is drawn while there are no tabs or the stored position has no tab.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // Between pages both edges are blended toward the next tab. With the current tab at
            // 0–100, the next at 100–250 and an offset of 0.4, left becomes 40 and right becomes
            // 160.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // Without a colorizer the bar is dark grey; with one, the colour follows the current
            // position, even while the bar slides toward the next tab.
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.DKGRAY);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
