package com.pelteza.account.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ProfessionsCategoriesActivityClosure29
  implements MaterialDialog.SingleButtonCallback
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure29(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    activity.finish();
  }
}
