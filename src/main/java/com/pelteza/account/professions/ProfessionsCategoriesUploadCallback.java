/*
 * Handles the answer to uploading the professions: success calls onProfessionsUpdated and ignores
 * the response's contents, and failure shows the error through the screen's handleApiError.
 */
package com.pelteza.account.professions;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.ProfessionsUpdateResponse;

class ProfessionsCategoriesUploadCallback
  extends BaseCallback<ProfessionsUpdateResponse>
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesUploadCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(ApiError error)
  {
    activity.handleApiError(error);
  }
  
  @Override
  public void onResult(ProfessionsUpdateResponse response)
  {
    activity.onProfessionsUpdated();
  }
}
