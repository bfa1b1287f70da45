package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsActivityClosure27
  implements View.OnFocusChangeListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure27(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if (!hasFocus)
    {
      this.activity.hideKeyboard();
      this.activity.pendingSearch = false;
    }
  }
}
