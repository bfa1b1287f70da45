package com.pelteza.home;

import android.os.AsyncTask;

import com.pelteza.comparators.PeoplePhotosComparator;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.SelectedProfession;
import com.pelteza.people.CloudPeopleRepository;

import java.util.Collections;
import java.util.List;

class HomePresenter$1 extends AsyncTask
{
  final HomePresenter presenter;

  HomePresenter$1(HomePresenter paramHomePresenter)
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
      try{ Thread.sleep(300);}catch (Exception ignore){}
    HomePresenter.HomeData result = new HomePresenter.HomeData(presenter);
    result.peopleStories = PeopleStoriesRepository.loadStories(presenter.getDatabase());
    List<CloudPeopleItem> topPeople = CloudPeopleRepository.getTopPeople(presenter.getDatabase());
    Collections.sort(topPeople, new PeoplePhotosComparator());
    result.friends = topPeople;
    result.professions = SelectedProfession.getAll(presenter.getDatabase());

    return result;
  }

  protected void deliverData(HomePresenter.HomeData homeData)
  {
      if(homeData == null) {
          presenter.loadDashboard();
      } else {
          presenter.view.showHomeData(homeData.peopleStories, homeData.friends, homeData.professions);
          presenter.loadDashboard();
      }
  }

}
