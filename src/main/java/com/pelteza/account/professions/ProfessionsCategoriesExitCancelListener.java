/*
 * Cancel listener for a dialog on the categories screen: when the dialog is cancelled, it calls
 * cancel on that same dialog and does nothing else.
 */
package com.pelteza.account.professions;

import android.content.DialogInterface;

class ProfessionsCategoriesExitCancelListener
  implements DialogInterface.OnCancelListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesExitCancelListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    dialog.cancel();
  }
}
