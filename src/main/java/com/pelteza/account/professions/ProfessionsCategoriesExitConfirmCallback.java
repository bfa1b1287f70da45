/*
 * Dialog-button callback that closes the categories screen outright.
 */
package com.pelteza.account.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ProfessionsCategoriesExitConfirmCallback
  implements MaterialDialog.SingleButtonCallback
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesExitConfirmCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    // Unlike the discard callback, it neither dismisses the dialog itself nor sets a custom
    // transition; the screen simply finishes.
    activity.finish();
  }
}
