package com.pelteza.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ProfessionsListActivity$4 extends RecyclerView.OnScrollListener {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$4(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView == this.activity.scrollingView) {
            View v = this.activity.topLayoutManager.getChildAt(0);
            if (v != null) {
                this.activity.bottomLayoutManager.scrollToPositionWithOffset(this.activity.topLayoutManager.findFirstVisibleItemPosition(), v.getLeft());
            }
        }
    }
}
