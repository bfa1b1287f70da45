/*
 * Loads the home screen in two stages: a background task first reads cached stories, top people
 * and professions from the local database and shows them, then a dashboard API request fetches
 * fresh data, stores it and shows it again. Both stages hand the three lists to
 * HomeView.showHomeData through a HomeData holder. The nested task and callbacks keep a reference
 * to the presenter to reach its view, database, app and settings. sendFeedback is a separate
 * request whose callback ignores both outcomes.
 */
package com.pelteza.home;

import android.os.AsyncTask;

import com.pelteza.presenters.BasePresenter;

import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.PeopleStory;
import com.pelteza.models.SelectedProfession;
import java.util.List;
import com.pelteza.comparators.PeoplePhotosComparator;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.people.CloudPeopleRepository;
import java.util.Collections;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.data.RequestsRepository;
import com.pelteza.people.PeopleTopUtils;
import com.pelteza.api.response.SendFeedbackResponse;

public class HomePresenter extends BasePresenter
{
  HomeView view;

  public HomePresenter(HomeView view)
  {
    this.view = view;
  }

  public void loadLocalData()
  {
    try
    {
      // Runs on the shared thread pool so it can overlap other AsyncTasks; a failure to start the
      // task is only printed, and then no dashboard request follows.
      new LoadStoredHomeDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void loadDashboard()
  {
    getApi().getDashboard(new DashboardCallback(this));
  }

  public void sendFeedback(String comments)
  {
    // Sends the stored auth token, the numeric user id and the app version name along with the
    // text.
    getApi().sendFeedback(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), comments, getApp().getVersionName(), new SendFeedbackCallback(this));
  }

  /**
   * Carries the three lists from either loading path to showHomeData.
   */
  static class HomeData
  {
      public List<PeopleStory> peopleStories;
      public List<CloudPeopleItem> friends;
      public List<SelectedProfession> professions;
      final HomePresenter presenter;

      HomeData(HomePresenter paramHomePresenter)
      {
          presenter = paramHomePresenter;
      }
  }

  static class LoadStoredHomeDataTask extends AsyncTask
  {
    final HomePresenter presenter;

    LoadStoredHomeDataTask(HomePresenter paramHomePresenter)
    {
      presenter = paramHomePresenter;
    }

    protected Object doInBackground(Object[] paramArrayOfObject)
    {
      return buildHomeData((Void[])paramArrayOfObject);
    }

    protected void onPostExecute(Object object)
    {
      deliverData((HomePresenter.HomeData) object);
    }
    protected HomePresenter.HomeData buildHomeData(Void[] param)
    {
        // Delays the background read by 300 ms; an interrupt just ends the wait early.
        try{ Thread.sleep(300);}catch (Exception ignore){}
      HomePresenter.HomeData result = new HomePresenter.HomeData(presenter);
      result.peopleStories = PeopleStoriesRepository.loadStories(presenter.getDatabase());
      List<CloudPeopleItem> topPeople = CloudPeopleRepository.getTopPeople(presenter.getDatabase());
      // Sorts in place with PeoplePhotosComparator, so the list object returned by the repository
      // is itself reordered.
      Collections.sort(topPeople, new PeoplePhotosComparator());
      result.friends = topPeople;
      result.professions = SelectedProfession.getAll(presenter.getDatabase());

      return result;
    }

    protected void deliverData(HomePresenter.HomeData homeData)
    {
        // Whatever is shown, the dashboard request starts next, so cached content appears first
        // and the network result replaces it.
        if(homeData == null) {
            presenter.loadDashboard();
        } else {
            presenter.view.showHomeData(homeData.peopleStories, homeData.friends, homeData.professions);
            presenter.loadDashboard();
        }
    }

  }

  static class DashboardCallback extends BaseCallback<DashboardResponse>
  {
    final HomePresenter presenter;

    DashboardCallback(HomePresenter paramHomePresenter)
    {
      presenter = paramHomePresenter;
    }

    public void onResult(DashboardResponse dashboardResponse)
    {
      try
      {
        // These steps run in order inside one try; if any step throws, the rest, including showing
        // the new data, are skipped and the error is only printed.
        PeopleStoriesRepository.saveStories(presenter.getDatabase(), dashboardResponse.peopleStories);
        presenter.getApp().getSettings().putBoolean("load_home", false);
        RequestsRepository.saveRequests(presenter.getApp(), dashboardResponse.requests);
        // The prompt needs all three: the server asks for it, the app was launched before (count
        // above zero), and settings still allow rating.
        boolean canShowReviewPrompt = dashboardResponse.askReview && presenter.getSettings().getLaunchCount() > 0 && presenter.getSettings().shouldShowAppRate();
        if(canShowReviewPrompt){
            presenter.view.showReviewPrompt();
        }
        presenter.getApp().onDashboardUpdated();
        presenter.getApp().saveAvatarInfos();

        final HomePresenter.HomeData data = new HomePresenter.HomeData(presenter);
        // Unlike the cached path, friends here come from PeopleTopUtils.selectTopPeople over the
        // response, while professions are still read from the local database.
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
        // Exceptions thrown while the view shows the error are printed, not passed on.
        presenter.view.showError(apiError);
        return;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  static class SendFeedbackCallback extends BaseCallback<SendFeedbackResponse>
  {
    final HomePresenter presenter;

    SendFeedbackCallback(HomePresenter paramHomePresenter)
    {
      presenter = paramHomePresenter;
    }

    /**
     * Both outcomes are ignored, so the caller gets no sign of whether the feedback arrived.
     */
    public void onError(ApiError paramApiError)
    {
    }

    public void onResult(SendFeedbackResponse paramSendFeedbackResponse)
    {
    }
  }
}
