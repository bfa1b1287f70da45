/*
 * Prepares a search response's results on a background thread, then on the UI thread appends them
 * to the search adapter. Results are appended only if the detail view is still shown and no
 * restore animation has marked an update pending.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

import android.os.AsyncTask;

import com.pelteza.api.response.SearchResponse;
import com.pelteza.models.SearchResult;

import java.util.List;

class MyNetworkProfessionsPrepareResultsTask
  extends AsyncTask<Void, Void, List<SearchResult>>
{
  final MyNetworkProfessionsActivity activity;
  final SearchResponse response;
  
  MyNetworkProfessionsPrepareResultsTask(MyNetworkProfessionsActivity activity, SearchResponse response)
  {
    this.activity = activity;
    this.response = response;
  }
  
  @Override
  protected List<SearchResult> doInBackground(Void... params)
  {
    return fetchResults(params);
  }
  
  protected List<SearchResult> fetchResults(Void... params)
  {
    // Runs off the UI thread, so prepareSearchResults must not touch views.
    this.activity.prepareSearchResults(this.response.results);
    return this.response.results;
  }
  
  @Override
  protected void onPostExecute(List<SearchResult> results)
  {
    showResults(results);
  }
  
  protected void showResults(List<SearchResult> results)
  {
    boolean hasMore = false;
    // Cleared before the check, so loading ends even when the results are dropped.
    this.activity.isLoadingProfessions = false;
    if ((this.activity.isDetailShown) && (!this.activity.pendingUpdate))
    {
      this.activity.listContainer.setVisibility(View.GONE);
      // More pages remain while current is below total: page 2 of 3 keeps the loading row, page 3
      // of 3 removes it.
      if (this.response.pageCurrent < this.response.pagesTotal) {
        hasMore = true;
      }
      this.activity.searchAdapter.setLoading(hasMore);
      this.activity.searchAdapter.addResults(results);
      if (!this.activity.popupShown) {
        this.activity.animateSelection(this.activity.selectedProfession);
      }
    }
  }
}
