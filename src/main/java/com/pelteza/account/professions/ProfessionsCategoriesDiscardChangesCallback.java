/*
 * Dialog-button callback that throws away unsaved edits by closing the dialog and the categories
 * screen without submitting anything.
 */
package com.pelteza.account.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ProfessionsCategoriesDiscardChangesCallback
  implements MaterialDialog.SingleButtonCallback
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesDiscardChangesCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    // The dialog is dismissed before the screen finishes, so it does not outlive its window.
    dialog.dismiss();
    activity.finish();
    // A custom transition must be set right after finish() to replace the default exit animation.
    activity.overridePendingTransition(2131034155, 2131034154);
  }
}
