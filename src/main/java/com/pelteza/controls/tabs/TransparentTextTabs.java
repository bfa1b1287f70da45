/*
 * Builds two stacked rows inside a FrameLayout, a tab row and a search row, and shows one of them
 * at a time. setViewPager makes one equal-width tab per adapter page and, through a page-change
 * listener, keeps the selected page's tab fully opaque. The search button calls openSearch, which
 * swaps the rows, focuses the field and asks for the keyboard; edits then reach the
 * OnSearchQueryListener while the search is open. The clear button empties a non-empty query, or
 * when the query is already empty it calls closeSearch, which clears the text silently, hides the
 * keyboard and swaps the rows back.
 */
package com.pelteza.controls.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.controls.CheckMateViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The title row of the People and Messages tabs: one text tab per pager page (the selected one
 * opaque, the others see-through) and a search button that turns the row into a search box.
 * The listener hears the search open, the (lower-cased) query change, the query cleared and the
 * search closed.
 */
public class TransparentTextTabs extends FrameLayout {

    public interface OnSearchQueryListener {
        void onSearchOpened();

        void onSearchClosed();

        /**
         * Gets the field's text, lower-cased with the default locale, after each edit made while
         * the search is open.
         */
        void onSearchQueryChanged(String query);

        /**
         * Fires when a non-empty query is emptied, either by the clear button or by closing the
         * search.
         */
        void onSearchCancelled();

        boolean handleBackPressed();
    }

    /**
     * Alpha of the tabs whose page is not selected; the selected tab gets 1.
     */
    private static final float UNSELECTED_ALPHA = 0.5f;

    private final LinearLayout tabsRow;
    private final LinearLayout tabsContainer;
    private final LinearLayout searchRow;
    private final EditText searchEdit;
    private final List<TextView> tabViews = new ArrayList<>();
    private CheckMateViewPager viewPager;
    private OnSearchQueryListener listener;
    /**
     * True from openSearch until closeSearch; edits are only reported while it is set.
     */
    private boolean searchOpen;
    /**
     * Set only around clearQuery's setText, so that clearing does not report an empty query.
     */
    private boolean muteQuery;

    public TransparentTextTabs(Context context) {
        this(context, null);
    }

    public TransparentTextTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransparentTextTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int iconPadding = dp(12);

        tabsRow = new LinearLayout(context);
        tabsRow.setOrientation(LinearLayout.HORIZONTAL);
        tabsRow.setGravity(Gravity.CENTER_VERTICAL);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 1 with zero width gives the tabs all the width left over after the search button.
        tabsRow.addView(tabsContainer, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        ImageView searchButton = new ImageView(context);
        searchButton.setImageResource(R.drawable.ic_search_24dp);
        searchButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        tabsRow.addView(searchButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tabsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        searchRow = new LinearLayout(context);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        // The search row starts hidden; both rows fill the frame, so whichever one is visible
        // covers the same area.
        searchRow.setVisibility(GONE);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setTextColor(Color.WHITE);
        searchEdit.setHintTextColor(Color.argb(160, 255, 255, 255));
        searchEdit.setBackgroundColor(Color.TRANSPARENT);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while the search is closed, or while clearQuery runs, are not
                // reported.
                if (!muteQuery && searchOpen && listener != null) {
                    listener.onSearchQueryChanged(s.toString().toLowerCase());
                }
            }
        });
        searchRow.addView(searchEdit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView clearButton = new ImageView(context);
        clearButton.setImageResource(R.mipmap.ic_cancel_black_24dp);
        clearButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-step button: a tap on a non-empty field empties the query and keeps the
                // search open, and a tap on an empty field closes it.
                if (searchEdit.length() > 0) {
                    clearQuery();
                    if (listener != null) {
                        listener.onSearchCancelled();
                    }
                } else {
                    closeSearch();
                }
            }
        });
        searchRow.addView(clearButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(searchRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(CheckMateViewPager viewPager) {
        this.viewPager = viewPager;
        // Earlier tabs are removed so that a second call rebuilds the row instead of adding to it.
        tabsContainer.removeAllViews();
        tabViews.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives no tabs; the page listener is still added below.
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when the tab is clicked, so the click goes to whichever
                    // pager was set last.
                    TransparentTextTabs.this.viewPager.setCurrentItem(position);
                }
            });
            // Equal weights give each tab the same width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        // Sets the alphas for the current page at once, since onPageSelected only fires on later
        // changes.
        markSelected(viewPager.getCurrentItem());
    }

    public void setSearchHint(String hint) {
        searchEdit.setHint(hint);
    }

    public void setListener(OnSearchQueryListener listener) {
        this.listener = listener;
    }

    public TextView getTabTitleView(int position) {
        // Backed by an ArrayList, so a position outside the built tabs throws
        // IndexOutOfBoundsException.
        return tabViews.get(position);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        // Read before clearQuery empties the field, to decide whether to send onSearchCancelled.
        boolean hadQuery = searchEdit.length() > 0;
        searchOpen = false;
        // Cleared while muted, so the listener gets no empty query change. It then gets
        // onSearchCancelled, only if there was text, before onSearchClosed.
        clearQuery();
        hideKeyboard();
        searchRow.setVisibility(GONE);
        tabsRow.setVisibility(VISIBLE);
        if (listener != null) {
            if (hadQuery) {
                listener.onSearchCancelled();
            }
            listener.onSearchClosed();
        }
    }

    private void openSearch() {
        // A second tap while the search is open does nothing, so onSearchOpened fires once per
        // opening.
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        tabsRow.setVisibility(GONE);
        searchRow.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onSearchOpened();
        }
        // The field takes focus first because the input method shows the keyboard for the focused
        // view.
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void clearQuery() {
        // The flag is raised around setText, which runs the text watcher synchronously, and then
        // lowered again.
        muteQuery = true;
        searchEdit.setText("");
        muteQuery = false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            // Every tab except the one at position is dimmed; a position with no tab dims them
            // all.
            tabViews.get(i).setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
