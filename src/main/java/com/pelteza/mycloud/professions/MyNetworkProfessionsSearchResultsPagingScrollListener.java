/*
 * Scroll hook that asks the activity to load the next page of professions for its current
 * selectedId.
 */
package com.pelteza.mycloud.professions;

import android.support.v7.widget.RecyclerView;

/**
 * Loads more professions when the list is scrolled down to its last item.
 */
class MyNetworkProfessionsSearchResultsPagingScrollListener extends RecyclerView.OnScrollListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsSearchResultsPagingScrollListener(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // All four conditions must hold: no update in flight (pendingUpdate), a downward scroll
        // (dy > 0), more pages on the server, and the last adapter position visible. For example,
        // with 20 items, position 19 must be showing.
        if ((!type.pendingUpdate) && (dy > 0) && (type.getPagingRequest().hasMore()) && (type.preCachingLayoutManager.findLastVisibleItemPosition() == type.searchAdapter.getItemCount() - 1)) {
            type.loadProfessions(type.selectedId);
        }
    }
}
