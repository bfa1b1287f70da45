/*
 * Holds the search query and mode and reports every change to the registered SearchListener
 * objects in the order they were added. setMode and setQuery notify only when the value actually
 * changes, while refreshQuery and notifyQueryRefresh always notify. selectKeyword reports the
 * keyword before the query change. Listeners must not add or remove listeners from inside a
 * callback, because the loops iterate the live ArrayList.
 */
package com.pelteza.controls.searchview;

import android.view.View;

import com.pelteza.models.Keyword;

import java.util.ArrayList;

public final class SearchController {
    public static final int MODE_NA = 0;
    public static final int MODE_SPEECH = 4;
    public static final int MODE_CLEAR = 1;
    public static final int MODE_MIC = 2;

    private final ArrayList<SearchListener> listeners = new ArrayList<>();
    private int defaultMode = MODE_CLEAR;
    private String query = "";
    /**
     * Starts at MODE_NA (0), the int default, so the first setMode to any other value notifies the
     * listeners.
     */
    private int mode;
    private View.OnClickListener clickListener;
    /** The screen's own listener (CustomSearchView.setListener), also in the listeners list. */
    private SearchListener listener;

    public void addListener(SearchListener listener) {
        listeners.add(listener);
    }

    /**
     * A listener added twice receives each event twice, and remove drops only one of its entries.
     */
    public void removeListener(SearchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the screen's listener: the previous one stops receiving events, the new one is
     * added after the search view's own listeners.
     */
    public void setListener(SearchListener listener) {
        if (this.listener != null) {
            removeListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            addListener(listener);
        }
    }

    public SearchListener getListener() {
        return listener;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public int getMode() {
        return mode;
    }

    public boolean isDefaultMode() {
        return mode == defaultMode;
    }

    public String getQuery() {
        return query;
    }

    public void setDefaultMode(int mode) {
        defaultMode = mode;
    }

    public void applyDefaultMode() {
        setMode(defaultMode, false);
    }

    public void setMode(int mode, boolean bySelection) {
        if (this.mode != mode) {
            this.mode = mode;
            for (SearchListener listener : listeners) {
                listener.onModeChanged(mode, bySelection);
            }
        }
    }

    public void setQuery(String query, boolean bySelection) {
        updateQuery(query, bySelection, true);
    }

    public void refreshQuery() {
        notifyQueryChanged(false, true);
    }

    public void selectKeyword(Keyword keyword) {
        for (SearchListener listener : listeners) {
            listener.onKeywordSelected(keyword);
        }

        // calledFromUserEvent is false here, which tells a picked keyword apart from text passed
        // through setQuery; when the keyword equals the current query, only onKeywordSelected
        // fires.
        updateQuery(keyword.keyword, false, false);
    }

    public void notifyQueryRefresh(boolean bySelection) {

        for (SearchListener listener : listeners) {
            listener.onQueryRefresh(query, bySelection);
        }
    }

    private void updateQuery(String query, boolean bySelection, boolean calledFromUserEvent) {
        if (!this.query.equals(query)) {
            this.query = query;
            notifyQueryChanged(bySelection, calledFromUserEvent);
        }
    }

    private void notifyQueryChanged(boolean bySelection, boolean calledFromUserEvent) {
        for (SearchListener listener : listeners) {
            listener.onQueryChanged(query, bySelection, calledFromUserEvent);
        }
    }
}
