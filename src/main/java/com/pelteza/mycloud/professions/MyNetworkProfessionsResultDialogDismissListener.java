/*
 * Clears pendingSearch whenever its dialog is dismissed, covering closings that go through neither
 * submit nor cancel.
 */
package com.pelteza.mycloud.professions;

import android.content.DialogInterface;

class MyNetworkProfessionsResultDialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsResultDialogDismissListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.activity.pendingSearch = false;
  }
}
