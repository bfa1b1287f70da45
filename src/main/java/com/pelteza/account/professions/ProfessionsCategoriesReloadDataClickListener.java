/*
 * Click listener that hides the screen's error view and then starts reloadData, so the error does
 * not stay over the reload.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesReloadDataClickListener
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesReloadDataClickListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.errorView.setVisibility(View.GONE);
    activity.reloadData();
  }
}
