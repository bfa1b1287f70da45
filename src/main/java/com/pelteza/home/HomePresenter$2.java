package com.pelteza.home;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.models.SelectedProfession;
import com.pelteza.people.PeopleTopUtils;

class HomePresenter$2 extends BaseCallback<DashboardResponse>
{
  final HomePresenter presenter;

  HomePresenter$2(HomePresenter paramHomePresenter)
  {
    presenter = paramHomePresenter;
  }

  public void onResult(DashboardResponse dashboardResponse)
  {
    try
    {
      PeopleStoriesRepository.saveStories(presenter.getDatabase(), dashboardResponse.peopleStories);
      presenter.getApp().getSettings().putBoolean("load_home", false);
      RequestsRepository.saveRequests(presenter.getApp(), dashboardResponse.requests);
      boolean canShowReviewPrompt = dashboardResponse.askReview && presenter.getSettings().getLaunchCount() > 0 && presenter.getSettings().shouldShowAppRate();
      if(canShowReviewPrompt){
          presenter.view.showReviewPrompt();
      }
      presenter.getApp().onDashboardUpdated();
      presenter.getApp().saveAvatarInfos();

      final HomePresenter.HomeData data = new HomePresenter.HomeData(presenter);
      data.friends = PeopleTopUtils.selectTopPeople(presenter.getApp(), dashboardResponse.topFriends);
      data.peopleStories = dashboardResponse.peopleStories;
      data.professions = SelectedProfession.getAll(presenter.getDatabase());
      presenter.view.showHomeData(data.peopleStories, data.friends, data.professions);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void onError(ApiError apiError)
  {
    try
    {
      presenter.view.showError(apiError);
      return;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
