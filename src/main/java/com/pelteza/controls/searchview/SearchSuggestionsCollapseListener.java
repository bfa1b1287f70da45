package com.pelteza.controls.searchview;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Listener for the animator that animateHeight creates. When the list is being closed, its onAnimationEnd
 * callback sets the recycler height to 0 and hides this view. Unlike the expand listener, it
 * leaves listContainer and heightAnimator unchanged.
 */
class SearchSuggestionsCollapseListener implements Animator.AnimatorListener {

    final SearchSuggestionsList list;
    final boolean keepVisible;

    SearchSuggestionsCollapseListener(SearchSuggestionsList list, boolean keepVisible) {
        this.list = list;
        this.keepVisible = keepVisible;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!keepVisible) {
            list.recyclerView.getLayoutParams().height = 0;
            list.recyclerView.requestLayout();
            list.setVisibility(View.GONE);

        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
