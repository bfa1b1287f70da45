/*
 * Back-arrow click listener for the search view. When no search is active, it hides the
 * suggestions and switches the view to mode 2; otherwise it runs the screen's normal back action.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesSearchBackArrowListener
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSearchBackArrowListener(ProfessionsCategoriesActivity activity)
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
