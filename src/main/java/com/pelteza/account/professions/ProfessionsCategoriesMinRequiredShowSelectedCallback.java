/*
 * Dialog callback that closes the dialog and makes sure the panel of selected professions is open.
 */
package com.pelteza.account.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ProfessionsCategoriesMinRequiredShowSelectedCallback
  implements MaterialDialog.SingleButtonCallback
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesMinRequiredShowSelectedCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    dialog.dismiss();
    // The expandButton click is skipped when panelExpanded is already true, so a panel that is
    // already open is left as it is.
    if (!activity.panelExpanded) {
      activity.expandButton.performClick();
    }
  }
}
