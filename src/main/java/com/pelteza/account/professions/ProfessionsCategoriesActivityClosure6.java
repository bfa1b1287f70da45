package com.pelteza.account.professions;

class ProfessionsCategoriesActivityClosure6 implements Runnable {
    final ProfessionsCategoriesActivity activity;

    ProfessionsCategoriesActivityClosure6(ProfessionsCategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.ready = true;
        this.activity.pending = false;
        this.activity.refresh();
    }
}
