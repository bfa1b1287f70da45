/*
 * Submit button listener: submitClicked is set before submit runs, which marks this path apart
 * from the save-changes dialog, since that dialog calls submit without setting it.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesSubmitClickListener
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSubmitClickListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.submitClicked = true;
    activity.submit();
  }
}
