/*
 * Applies a loaded page of reviews to the activity. It always hides the loading layout; only while
 * the header is expanded does it show the reviews container, append the page, and set the loader
 * row and paging listener from hasMore.
 */
package com.pelteza.people.connections;

import android.view.View;

import java.util.List;

class ConnectionsByPersonShowReviewsRunnable implements Runnable {
    final ConnectionsByPersonActivity activity;

    final List reviews;

    final boolean hasMore;

    ConnectionsByPersonShowReviewsRunnable(ConnectionsByPersonActivity activity, List reviews, boolean hasMore) {
        this.activity = activity;
        this.reviews = reviews;
        this.hasMore = hasMore;
    }

    @Override
    public void run() {
        this.activity.loadingLayout.setVisibility(View.GONE);
        if (this.activity.expanded) {
            this.activity.reviewsContainer.setVisibility(View.VISIBLE);
            // A null list means no page came back; if the adapter is still empty, the activity's
            // onReviewsLoading is called instead.
            if (this.reviews == null) {
                boolean hasItems = this.activity.reviewsAdapter.getItemCount() > 0;
                if (!hasItems) {
                    this.activity.onReviewsLoading();
                }
            } else {
                this.activity.reviewsAdapter.appendReviews(this.reviews);
                // The loader row shows only when more pages exist.
                this.activity.reviewsAdapter.setLoaderVisible(this.hasMore);
                if (this.hasMore) {
                    // Paging resumes once more results are known to exist
                    this.activity.reviewsList.addOnScrollListener(this.activity.scrollListener);
                }
            }
        }
    }
}
