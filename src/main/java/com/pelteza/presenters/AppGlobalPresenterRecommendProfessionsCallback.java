/*
 * Handles the recommended professions request. On a result it passes the recommended ids to the
 * app and builds selected professions from the local professions table and the recommendations. It
 * then replaces the stored selection, reports it to analytics, marks professions loaded, rechecks
 * registration and loads settings. An error shows a dialog with retry and close actions.
 */
package com.pelteza.presenters;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RecommendedProfessionsResponse;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.SelectedProfession;
import com.pelteza.registation.suggestedprofessions.SuggestedProfessionsUtils;
import com.pelteza.uiutils.Dialogs;

import java.util.List;

class AppGlobalPresenterRecommendProfessionsCallback extends BaseCallback<RecommendedProfessionsResponse> {
   final AppGlobalPresenter presenter;
   final List professions;

   AppGlobalPresenterRecommendProfessionsCallback(AppGlobalPresenter presenter, List professions) {
      this.presenter = presenter;
      this.professions = professions;
   }

   @Override
   public void onError(ApiError e) {
      Dialogs.showErrorDialog(this.presenter.getApp(), e.getCode(), e.getMessage(), new AppGlobalPresenterRecommendProfessionsRetryClickListener(this), new AppGlobalPresenterRecommendProfessionsCloseClickListener(this));
   }

   @Override
   public void onResult(RecommendedProfessionsResponse response) {
      List<Long> ids = response.getIds();
      this.presenter.getApp().updateContactIds(ids);
      LongSparseArray<AllProfessionsItem> profMap = AllProfessionsItem.findByIds(this.presenter.getDatabase(), ids);
      List professions = SuggestedProfessionsUtils.buildSelectedProfessions(profMap, response.recommendedProfessions);
      // The old selection is removed before the new list is saved, so afterwards the stored
      // selection is exactly the built list.
      SelectedProfession.removeAll(this.presenter.getDatabase());
      Log.v("AppGlobalPresenter", "loadRecommendedProfessions() saving selected professions: " + professions.size());
      SelectedProfession.save(this.presenter.getDatabase(), professions);
      AnalyticsWrapper.trackProfessionsSuggested(professions);
      // Professions are marked loaded before checkRegistrationFinished runs, so the check sees the
      // new state.
      this.presenter.getApp().getSettings().markProfessionsLoaded();
      this.presenter.getApp().checkRegistrationFinished();
      this.presenter.loadSettings(true);
   }
}
