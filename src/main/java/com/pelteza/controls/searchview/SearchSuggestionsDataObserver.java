/*
 * An adapter observer that the suggestions list registers on its professions adapter; it keeps a
 * reference to the list and does nothing when notified of a change.
 */
package com.pelteza.controls.searchview;

import android.support.v7.widget.RecyclerView;

class SearchSuggestionsDataObserver extends RecyclerView.AdapterDataObserver {

    final SearchSuggestionsList list;

    SearchSuggestionsDataObserver(SearchSuggestionsList list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
    }

}
