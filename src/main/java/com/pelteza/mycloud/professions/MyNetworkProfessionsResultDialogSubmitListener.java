/*
 * Holds a search result and its adapter position for the request dialog. On submit it clears
 * pendingSearch and asks the activity to load contact info for that result's id with the typed
 * message.
 */
package com.pelteza.mycloud.professions;

import com.pelteza.app.Utils;
import com.pelteza.models.SearchResult;

class MyNetworkProfessionsResultDialogSubmitListener
  implements Utils.RequestDialogListener
{
  final MyNetworkProfessionsActivity activity;
  final SearchResult result;
  final int position;
  
  MyNetworkProfessionsResultDialogSubmitListener(MyNetworkProfessionsActivity activity, SearchResult result, int position)
  {
    this.activity = activity;
    this.result = result;
    this.position = position;
  }
  
  @Override
  public void onTextSubmitted(String message)
  {
    this.activity.pendingSearch = false;
    this.activity.loadContactInfo(this.result.id, message, this.position);
  }
}
