/*
 * Carries the results from showSuggestions to the onAnimationEnd callback. For empty results, it sets the
 * recycler height to 0 and hides the list and its container; in every case it clears the list's
 * heightAnimator and applies the results unless showSuggestions already did. The other callbacks
 * do nothing.
 */
package com.pelteza.controls.searchview;

import android.view.View;

import com.nineoldandroids.animation.Animator;

import java.util.List;

class SearchSuggestionsExpandListener implements Animator.AnimatorListener {

    final SearchSuggestionsList list;
    final boolean hasItems;
    final boolean alreadyUpdated;
    final String query;
    final List keywords;

    SearchSuggestionsExpandListener(SearchSuggestionsList list, boolean hasItems, boolean alreadyUpdated, String query, List keywords) {
        this.list = list;
        this.hasItems = hasItems;
        this.alreadyUpdated = alreadyUpdated;
        this.query = query;
        this.keywords = keywords;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!hasItems) {
            list.recyclerView.getLayoutParams().height = 0;
            list.recyclerView.requestLayout();
            list.setVisibility(View.GONE);
            list.listContainer.setVisibility(View.GONE);

        }

        // Clearing the shared field means setListVisible and the next showSuggestions find no
        // animator to handle.
        list.heightAnimator = null;
        if (!alreadyUpdated) {
            list.adapter.updateResults(query, keywords);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
