package com.pelteza.activities;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

class ProfessionsListActivity$6 implements ObservableScrollViewCallbacks {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$6(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        this.activity.updateHeaderOnScroll(this.activity.scrollList.getVerticalScrollOffset());
    }
    
    @Override
    public void onDownMotionEvent() {
    }
    
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
