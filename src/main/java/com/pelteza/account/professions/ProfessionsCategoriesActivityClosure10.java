package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure10
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure10(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    if (!activity.searchView.isSearchActive())
    {
      activity.searchView.getSuggestionsList().setListVisible(false);
      activity.searchView.setMode(2);
      return;
    }
    activity.onBackPressed();
  }
}
