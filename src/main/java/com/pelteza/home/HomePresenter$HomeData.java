package com.pelteza.home;

import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.PeopleStory;
import com.pelteza.models.SelectedProfession;

import java.util.List;

class HomePresenter$HomeData
{
    public List<PeopleStory> peopleStories;
    public List<CloudPeopleItem> friends;
    public List<SelectedProfession> professions;
    final HomePresenter presenter;

    HomePresenter$HomeData(HomePresenter paramHomePresenter)
    {
        presenter = paramHomePresenter;
    }
}
