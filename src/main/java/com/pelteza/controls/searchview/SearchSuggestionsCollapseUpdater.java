/*
 * Applies the same height step as the expand updater, but for the animator that animateHeight
 * creates; it changes the existing layout params in place and then calls requestLayout.
 */
package com.pelteza.controls.searchview;

import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

class SearchSuggestionsCollapseUpdater implements ValueAnimator.AnimatorUpdateListener {

    final SearchSuggestionsList list;
    final int startHeight;
    final int delta;

    SearchSuggestionsCollapseUpdater(SearchSuggestionsList list, int startHeight, int delta) {
        this.list = list;
        this.startHeight = startHeight;
        this.delta = delta;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedFraction();
        ViewGroup.LayoutParams params = list.recyclerView.getLayoutParams();
        // E.g. startHeight 400, delta -296 and fraction 0.25 give 326.
        params.height = (int) (startHeight + (fraction * delta));
        list.recyclerView.requestLayout();
    }

}
