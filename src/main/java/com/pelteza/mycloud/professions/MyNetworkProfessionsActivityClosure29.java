package com.pelteza.mycloud.professions;

import android.content.DialogInterface;

class MyNetworkProfessionsActivityClosure29
  implements DialogInterface.OnCancelListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure29(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.pendingSearch = false;
  }
}
