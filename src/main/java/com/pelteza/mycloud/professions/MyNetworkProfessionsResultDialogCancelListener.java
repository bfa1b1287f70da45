/*
 * Clears pendingSearch when its dialog is cancelled, as the dismiss, focus-loss and submit
 * listeners also do.
 */
package com.pelteza.mycloud.professions;

import android.content.DialogInterface;

class MyNetworkProfessionsResultDialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsResultDialogCancelListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.pendingSearch = false;
  }
}
