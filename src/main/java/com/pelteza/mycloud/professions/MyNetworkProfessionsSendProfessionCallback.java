/*
 * Handles the server reply to adding a profession with an optional contact. On success it saves a
 * SelectedProfession built from the profession and contact fields to the local database, updates
 * the app's contact ids from the response and appends the profession id to the activity's
 * excludedIds. On error it replays the selection animation. Both paths end by posting an EventBus
 * event, even when the local steps throw.
 */
package com.pelteza.mycloud.professions;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ProfessionAddedEvent;
import com.pelteza.models.MyNetworkProfession;
import com.pelteza.models.SelectedProfession;

import de.greenrobot.event.EventBus;

class MyNetworkProfessionsSendProfessionCallback
  extends BaseCallback<ProfessionsUpdateResponse>
{
  final MyNetworkProfessionsActivity activity;
  final MyNetworkProfession profession;
  final String contactName;
  final String contactNumber;
  
  MyNetworkProfessionsSendProfessionCallback(MyNetworkProfessionsActivity activity, MyNetworkProfession profession, String contactName, String contactNumber)
  {
    this.activity = activity;
    this.profession = profession;
    this.contactName = contactName;
    this.contactNumber = contactNumber;
  }
  
  @Override
  public void onError(ApiError error)
  {
    try
    {
      // Uses the activity's current selectedProfession, not the profession this callback was built
      // with.
      this.activity.animateSelection(this.activity.selectedProfession);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Posted after the try, so the error reaches subscribers even if the animation threw.
    EventBus.getDefault().post(new ApiErrorEvent(error));
  }
  
  @Override
  public void onResult(ProfessionsUpdateResponse response)
  {
    try
    {
      SelectedProfession selectedProfession = new SelectedProfession();
      selectedProfession.setData(this.profession);
      selectedProfession.contactName = this.contactName;
      selectedProfession.contactNumber = this.contactNumber;
      selectedProfession.save(this.activity.getDatabase());
      this.activity.getApp().updateContactIds(response.getIds());
      // excludedIds is a comma-joined string: "5" with profession id 9 becomes "5,9". This runs
      // last, so if the save or the id update throws, the id is not added.
      this.activity.excludedIds += "," + this.profession.id;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Posted whether or not the save succeeded.
    EventBus.getDefault().post(new ProfessionAddedEvent());
  }
}
