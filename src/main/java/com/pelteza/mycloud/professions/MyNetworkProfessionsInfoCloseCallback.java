/*
 * Button callback of the profession info dialog. It dismisses the dialog and, while the tooltip is
 * still flagged, turns the tooltip off in both the activity and settings.
 */
package com.pelteza.mycloud.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class MyNetworkProfessionsInfoCloseCallback
  implements MaterialDialog.SingleButtonCallback
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsInfoCloseCallback(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action)
  {
    dialog.dismiss();
    // When showTooltip is already false, the settings write is skipped.
    if (this.activity.showTooltip)
    {
      this.activity.showTooltip = false;
      this.activity.getApp().getSettings().putBoolean("cloud_prof_tooltip", false);
    }
  }
}
