/*
 * Click listener that hides the screen's error view and then calls retryRequest; it differs from
 * the reload listener only in which screen method it calls.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesRetryProfessionsClickListener
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesRetryProfessionsClickListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.errorView.setVisibility(View.GONE);
    activity.retryRequest();
  }
}
