package com.pelteza.activities;

import com.pelteza.uiutils.BounceTouchListener;

class ProfessionsListActivity$7 implements BounceTouchListener.OnTranslateListener {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$7(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTranslate(float position) {
        this.activity.bounceOffset = position;
        int offset = (int) (-position);
        if (offset < 0) {
            if (this.activity.scrollList.getCurrentScrollY() == 0) {
                this.activity.updateHeaderOnScroll(offset);
            }
        }
    }
}
