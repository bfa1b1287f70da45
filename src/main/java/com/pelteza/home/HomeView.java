/*
 * Contract a view implements so HomePresenter can hand it the three home lists, report an API
 * error and ask for a review prompt.
 */
package com.pelteza.home;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.PeopleStory;
import com.pelteza.models.SelectedProfession;

import java.util.List;

public abstract interface HomeView
{
  public abstract void showError(ApiError error);

  public abstract void showHomeData(List<PeopleStory> stories, List<CloudPeopleItem> friends, List<SelectedProfession> professions);
    void showReviewPrompt();
}
