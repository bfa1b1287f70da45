/*
 * Sets the height of one grid item from the grid's measured height and the given rect.
 */
package com.pelteza.account.professions;

import android.graphics.Rect;

class ProfessionsCategoriesItemSizeRunnable
  implements Runnable
{
  final ProfessionsCategoriesActivity activity;
  final Rect rect;
  final int index;
  
  ProfessionsCategoriesItemSizeRunnable(ProfessionsCategoriesActivity activity, Rect rect, int index)
  {
    this.activity = activity;
    this.rect = rect;
    this.index = index;
  }
  
  @Override
  public void run()
  {
    // Subtracts 3 and the rect's top and bottom from the grid height, then splits the rest into
    // four; for example, height 803 with top and bottom 0 gives (803-3-0)/4 = 200.
    int itemHeight = (activity.categoriesGrid.getHeight() - 3 - (rect.top + rect.bottom)) / 4;
    activity.categoriesAdapter.setItemSize(index, itemHeight);
  }
}
