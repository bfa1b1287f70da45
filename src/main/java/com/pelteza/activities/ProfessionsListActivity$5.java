package com.pelteza.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ProfessionsListActivity$5 extends RecyclerView.OnScrollListener {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$5(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView == this.activity.scrollingView) {
            View v = this.activity.bottomLayoutManager.getChildAt(0);
            if (v != null) {
                this.activity.topLayoutManager.scrollToPositionWithOffset(this.activity.bottomLayoutManager.findFirstVisibleItemPosition(), v.getLeft());
            }
        }
    }
}
