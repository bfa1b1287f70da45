package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure8 implements View.OnClickListener {
    final ProfessionsCategoriesActivity activity;

    ProfessionsCategoriesActivityClosure8(ProfessionsCategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideKeyboard(this.activity.searchView.getSearchInput());
        this.activity.closeSearch();
    }
}
