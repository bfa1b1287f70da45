/*
 * Watches focus on the view it is attached to; on losing focus it hides the keyboard and clears
 * pendingSearch, while gaining focus changes nothing.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsResultDialogFocusListener
  implements View.OnFocusChangeListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsResultDialogFocusListener(MyNetworkProfessionsActivity activity)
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
