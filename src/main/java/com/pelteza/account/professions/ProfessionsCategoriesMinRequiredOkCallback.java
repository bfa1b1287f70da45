/*
 * Dialog callback for the plain acknowledge button: it closes the dialog and clears the screen's
 * hasChanges flag.
 */
package com.pelteza.account.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ProfessionsCategoriesMinRequiredOkCallback
  implements MaterialDialog.SingleButtonCallback
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesMinRequiredOkCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    dialog.dismiss();
    // With hasChanges false, the screen holds no unsaved edits as far as this flag is concerned.
    activity.hasChanges = false;
  }
}
