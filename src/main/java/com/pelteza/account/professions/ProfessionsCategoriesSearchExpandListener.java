/*
 * Reacts to the search menu item. Collapsing is passed to onSearchCollapsed; expanding dismisses
 * any tooltip, sets the search view to mode 3 and shows the keyboard.
 */
package com.pelteza.account.professions;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class ProfessionsCategoriesSearchExpandListener
  implements MenuItemCompat.OnActionExpandListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSearchExpandListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public boolean onMenuItemActionCollapse(MenuItem item)
  {
    activity.onSearchCollapsed();
    // Returning true lets the menu item go ahead and collapse.
    return true;
  }
  
  @Override
  public boolean onMenuItemActionExpand(MenuItem item)
  {
    if (activity.tooltip != null) {
      activity.tooltip.dismiss();
    }
    activity.searchView.setMode(3);
    // The keyboard is requested 30 ms later rather than at once.
    activity.showKeyboard(activity.searchView.getSearchInput(), 30);
    // Returning true lets the menu item go ahead and expand.
    return true;
  }
}
