/*
 * Holds the categories screen but reacts to no click, because onClick has an empty body.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesBottomPanelClickListener
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesBottomPanelClickListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {}
}
