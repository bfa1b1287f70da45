package com.pelteza.mycloud.professions;

import android.content.DialogInterface;

class MyNetworkProfessionsActivityClosure30
  implements DialogInterface.OnDismissListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure30(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.activity.pendingSearch = false;
  }
}
