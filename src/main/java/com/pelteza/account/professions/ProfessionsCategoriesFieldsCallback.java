/*
 * Handles the API answer that carries the list of fields. It stores the list on the screen and
 * saves it through ProfessionsStorage. Once the save is done,
 * ProfessionsCategoriesFieldsSavedListener tells the screen that loading succeeded. Errors go to
 * showLoadError.
 */
package com.pelteza.account.professions;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetFieldsResponse;
import com.pelteza.data.ProfessionsStorage;

class ProfessionsCategoriesFieldsCallback
  extends BaseCallback<GetFieldsResponse>
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesFieldsCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(ApiError error)
  {
    activity.showLoadError(error);
  }
  
  @Override
  public void onResult(GetFieldsResponse response)
  {
    // The list is assigned before the check, so the screen's fields may be null or empty even when
    // an error is shown next.
    activity.fields = response.fields;
    if ((response.fields != null) && (response.fields.size() > 0))
    {
      ProfessionsStorage.saveCategories(response.fields, new ProfessionsCategoriesFieldsSavedListener(this));
      return;
    }
    // A null or empty list counts as a failure and is reported like an unknown server error.
    activity.showLoadError(ApiError.createUnknownServerError());
  }
}
