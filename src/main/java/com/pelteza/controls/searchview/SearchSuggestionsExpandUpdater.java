/*
 * Sets the recycler's height on each update of the animator that showSuggestions creates, moving
 * from startHeight by delta in proportion to the fraction read from getAnimatedFraction().
 */
package com.pelteza.controls.searchview;

import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class SearchSuggestionsExpandUpdater implements ValueAnimator.AnimatorUpdateListener {

    final SearchSuggestionsList list;
    final int startHeight;
    final int delta;

    SearchSuggestionsExpandUpdater(SearchSuggestionsList list, int startHeight, int delta) {
        this.list = list;
        this.startHeight = startHeight;
        this.delta = delta;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        float fraction = (float) animation.getAnimatedFraction();
        ViewGroup.LayoutParams params = list.recyclerView.getLayoutParams();
        // E.g. startHeight 156, delta 244 and fraction 0.5 give 278; setLayoutParams then requests
        // a layout at the new height.
        params.height = (int) (startHeight + (fraction * delta));
        list.recyclerView.setLayoutParams(params);
    }

}
