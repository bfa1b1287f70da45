/*
 * Tapping the dim layer behind the search hides the keyboard from the search input, then closes
 * the search.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesSearchDimClickListener implements View.OnClickListener {
    final ProfessionsCategoriesActivity activity;

    ProfessionsCategoriesSearchDimClickListener(ProfessionsCategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideKeyboard(this.activity.searchView.getSearchInput());
        this.activity.closeSearch();
    }
}
