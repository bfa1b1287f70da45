/*
 * Connects the search view to the screen. Mode 2 closes the search, and query changes switch
 * between the categories view and the search results; keyword and refresh events are ignored.
 */
package com.pelteza.account.professions;

import android.view.View;
import com.pelteza.controls.searchview.SearchListener;
import com.pelteza.models.Keyword;

class ProfessionsCategoriesSearchListener implements SearchListener {
    final ProfessionsCategoriesActivity activity;

    ProfessionsCategoriesSearchListener(ProfessionsCategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeChanged(int state, boolean fromUser) {
        // Only mode 2 is acted on; other modes and fromUser are ignored.
        if (state == 2) {
            this.activity.closeSearch();
        }
    }

    @Override
    public void onQueryChanged(String text, boolean completeWord, boolean hasUnknownTags) {
        // Any nonempty text, even a single letter, hides the categories and runs a search; an
        // empty query restores the categories and hides the suggestions list.
        if (text.length() > 0) {
            this.activity.categoriesView.setVisibility(View.GONE);
            this.activity.searchProfessions(text);
            return;
        }
        this.activity.categoriesView.setVisibility(View.VISIBLE);
        this.activity.searchView.getSuggestionsList().setListVisible(false);
    }

    @Override
    public void onKeywordSelected(Keyword keyword) {
    }

    @Override
    public void onQueryRefresh(String text, boolean hasUnknownTags) {
    }
}
