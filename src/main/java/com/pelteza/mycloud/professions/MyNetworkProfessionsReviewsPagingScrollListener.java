package com.pelteza.mycloud.professions;

import android.support.v7.widget.RecyclerView;

/**
 * Requests the next page of reviews at the end of the list and stops listening once loading started.
 */
class MyNetworkProfessionsReviewsPagingScrollListener extends RecyclerView.OnScrollListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsReviewsPagingScrollListener(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if ((dy > 0) && (type.preCachingLayoutManager.findLastVisibleItemPosition() == type.reviewsAdapter.getItemCount() - 1) && (type.presenter.loadNextPageIfIdle())) {
            type.detailRecyclerView.removeOnScrollListener(type.scrollListener);
        }
    }
}
