/*
 * Runnable that appends a loaded page of reviews to the detail list, hides the loading container
 * and restores paging when more pages exist.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

import java.util.List;

class MyNetworkProfessionsShowReviewsRunnable implements Runnable {
    final MyNetworkProfessionsActivity type;
    final List reviews;
    final boolean hasMore;

    MyNetworkProfessionsShowReviewsRunnable(MyNetworkProfessionsActivity type, List reviews, boolean hasMore) {
        this.type = type;
        this.reviews = reviews;
        this.hasMore = hasMore;
    }

    @Override
    public void run() {
        // Drops the page when isSearchShown is false, so reviews that arrive late do not fill a
        // closed view.
        if (!type.isSearchShown) {
            return;
        }

        type.reviewsAdapter.appendReviews(reviews);
        type.reviewsAdapter.setLoaderVisible(hasMore);

        // Re-registers the paging scroll listener only when another page exists. The show-result
        // animator removed it before the load.
        if (hasMore) {
            type.detailRecyclerView.addOnScrollListener(type.scrollListener);
        }

        type.listContainer.setVisibility(View.GONE);
    }
}
