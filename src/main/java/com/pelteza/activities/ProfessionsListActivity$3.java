package com.pelteza.activities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ProfessionsListActivity$3 implements View.OnTouchListener {
    final ProfessionsListActivity activity;
    
    ProfessionsListActivity$3(ProfessionsListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        if (this.activity.touchedView == null) {
            this.activity.touchedView = v;
        }
        if (v == this.activity.touchedView) {
            this.activity.topRecycler.dispatchTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                this.activity.scrollingView = v;
                this.activity.touchedView = null;
            }
        }
        return false;
    }
}
