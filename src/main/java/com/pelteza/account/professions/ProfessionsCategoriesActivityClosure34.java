package com.pelteza.account.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ProfessionsCategoriesActivityClosure34
  implements MaterialDialog.SingleButtonCallback
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure34(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    dialog.dismiss();
    if (!activity.panelExpanded) {
      activity.expandButton.performClick();
    }
  }
}
