package com.pelteza.activities;

import android.view.View;
import com.pelteza.app.Utils;

class ProfessionsListActivity$8 implements Runnable {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$8(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.refreshLayoutMetrics();
        if (this.activity.translucentStatusBar) {
            this.activity.quickReturnOffset = (float) (this.activity.toolbarOffset - (this.activity.statusBarHeight + this.activity.actionBarHeight + Utils.dpToPx(this.activity, 45)));
        } else {
            this.activity.quickReturnOffset = (float) (this.activity.toolbarOffset - (this.activity.actionBarHeight + Utils.dpToPx(this.activity, 45)));
        }
        this.activity.updateHeaderOnScroll(0);
        this.activity.scrollList.setVisibility(View.VISIBLE);
    }
}
