package com.pelteza.home;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.SendFeedbackResponse;

class HomePresenter$3 extends BaseCallback<SendFeedbackResponse>
{
  final HomePresenter presenter;

  HomePresenter$3(HomePresenter paramHomePresenter)
  {
    presenter = paramHomePresenter;
  }

  public void onError(ApiError paramApiError)
  {
  }

  public void onResult(SendFeedbackResponse paramSendFeedbackResponse)
  {
  }
}
