/*
 * Pages the reviews list. When a downward scroll shows the last adapter item, it asks the
 * presenter for the next page and, if a load started, detaches the activity's scroll listener so
 * the same end is not requested twice; the show-reviews runnable re-adds it when more results
 * exist.
 */
package com.pelteza.people.connections;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class ConnectionsByPersonReviewsPagingScrollListener extends RecyclerView.OnScrollListener {
    final LinearLayoutManager layoutManager;

    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonReviewsPagingScrollListener(ConnectionsByPersonActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The scrollbar is turned on at the first scroll event.
        if (!this.activity.reviewsList.isVerticalScrollBarEnabled()) {
            this.activity.reviewsList.setVerticalScrollBarEnabled(true);
        }

        if (dy > 0) {
            int lastVisibleItem = this.layoutManager.findLastVisibleItemPosition();
            int visibleThreshold = activity.reviewsAdapter.getItemCount() - 1;
            // Example: with 21 items the threshold is 20, so a page is asked for only when
            // position 20 is the last visible.
            if (lastVisibleItem == visibleThreshold) {
                boolean loadStarted = this.activity.presenter.loadNextPage();
                if (loadStarted) {
                    this.activity.reviewsList.removeOnScrollListener(this.activity.scrollListener);
                }
            }
        }
    }
}
