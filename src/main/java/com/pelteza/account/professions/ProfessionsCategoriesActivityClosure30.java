package com.pelteza.account.professions;

import android.content.DialogInterface;

class ProfessionsCategoriesActivityClosure30
  implements DialogInterface.OnCancelListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure30(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    dialog.cancel();
  }
}
