package com.pelteza.home;

import android.os.AsyncTask;

import com.pelteza.presenters.BasePresenter;

import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.PeopleStory;
import com.pelteza.models.SelectedProfession;
import java.util.List;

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
      new HomePresenter$1(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void loadDashboard()
  {
    getApi().getDashboard(new HomePresenter$2(this));
  }

  public void sendFeedback(String comments)
  {
    getApi().sendFeedback(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), comments, getApp().getVersionName(), new HomePresenter$3(this));
  }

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
}
