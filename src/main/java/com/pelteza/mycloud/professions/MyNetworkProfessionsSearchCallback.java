/*
 * Handles search responses for the professions detail view. An error shows the status layout with
 * a message, icon and animation and ends loading. A result is handled in a delayed task that drops
 * it if the detail view has closed. With results it stores the page total and processes them;
 * without results it ends loading and shows the load-more hint on the first page.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.SearchResponse;
import com.pelteza.localization.TX;

class MyNetworkProfessionsSearchCallback
  extends BaseCallback<SearchResponse>
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsSearchCallback(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(ApiError error)
  {
    // Network errors get a fixed localized string, and any other error shows the API error's own
    // message.
    this.activity.statusText.setText(error.isNetworkError() ? TX.getString(2131427530) : error.getMessage());
    this.activity.statusIcon.setImageResource(2130838678);
    Animation animation = AnimationUtils.loadAnimation(this.activity, 2131034142);
    this.activity.statusLayout.startAnimation(animation);
    this.activity.statusLayout.setVisibility(View.VISIBLE);
    this.activity.listContainer.setVisibility(View.GONE);
    this.activity.isLoadingProfessions = false;
  }
  
  @Override
  public void onResult(final SearchResponse response)
  {
    // Later pages keep this 1 ms delay, so their results post almost at once.
    long delay = 1L;
    // On the first page, keep the loading state visible for at least the configured duration
    if (this.activity.pagingRequest.getCurrentPage() <= 1)
    {
      long elapsed = System.currentTimeMillis() - this.activity.lastLoadTime;
      int minDuration = this.activity.getResources().getInteger(2131623950);
      // Waits only the remainder: with a minimum of 800 and 300 elapsed the delay is 500 ms, and
      // once elapsed reaches the minimum the 1 ms stays.
      if (minDuration > elapsed) {
        delay = minDuration - elapsed;
      }
    }
    this.activity.listContainer.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // Checked again when the task runs, because the detail view may have closed during the
        // delay.
        if (activity.isDetailShown)
        {
          if (response.hasResults())
          {
            activity.pagingRequest.setTotalPages(response.pagesTotal);
            activity.processResponse(response);
          }
          else
          {
            activity.listContainer.setVisibility(View.GONE);
            activity.searchAdapter.setLoading(false);
            activity.searchAdapter.notifyDataSetChanged();
            if (activity.pagingRequest.getCurrentPage() <= 1) {
              activity.showLoadMoreHint();
            }
            activity.isLoadingProfessions = false;
          }
        }
      }
    }, delay);
  }
}
