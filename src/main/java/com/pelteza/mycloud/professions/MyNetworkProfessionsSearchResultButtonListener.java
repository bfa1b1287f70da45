/*
 * Routes button taps on search result rows to the professions activity. Button type 2 shows the
 * result; any other type opens it, but only while no search is pending.
 */
package com.pelteza.mycloud.professions;

import com.pelteza.models.SearchResult;
import com.pelteza.search.SearchResultsAdapter;

class MyNetworkProfessionsSearchResultButtonListener
  implements SearchResultsAdapter.ButtonListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsSearchResultButtonListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onButtonClick(int buttonType, SearchResult result, int position, int extra)
  {
    // Type 2 skips the pendingSearch check, so it still acts during a search. Other types are
    // dropped without notice while pendingSearch is true.
    if (buttonType == 2) {
      this.activity.showSearchResult(result);
    } else if (!this.activity.pendingSearch) {
      this.activity.onSearchResultClicked(result, position);
    }
  }
}
