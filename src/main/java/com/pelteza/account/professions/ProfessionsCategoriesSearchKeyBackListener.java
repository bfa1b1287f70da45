/*
 * Back-key handling inside the search input, checked in order: an open keyboard is closed first,
 * then an inactive search is reset to mode 2 with hidden suggestions, and only otherwise does back
 * reach the screen.
 */
package com.pelteza.account.professions;

import com.pelteza.controls.searchview.SearchEditText;

class ProfessionsCategoriesSearchKeyBackListener
  implements SearchEditText.onKeyBackListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSearchKeyBackListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onKeyBack()
  {
    // One press does one step, so with the keyboard open a second press is needed to go further.
    if (activity.keyboardVisible)
    {
      activity.hideKeyboard(activity.searchView.getSearchInput());
      return;
    }
    if (!activity.searchView.isSearchActive())
    {
      activity.searchView.getSuggestionsList().setListVisible(false);
      activity.searchView.setMode(2);
      return;
    }
    activity.onBackPressed();
  }
}
