/*
 * Runnable that marks the screen ready and no longer pending, then refreshes it; the flags are set
 * first so that refresh sees the new state.
 */
package com.pelteza.account.professions;

class ProfessionsCategoriesReadyRunnable implements Runnable {
    final ProfessionsCategoriesActivity activity;

    ProfessionsCategoriesReadyRunnable(ProfessionsCategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.ready = true;
        this.activity.pending = false;
        this.activity.refresh();
    }
}
