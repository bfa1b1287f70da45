/*
 * Base RecyclerView adapter for search lists that holds a SearchController, set through
 * setSearchController or the public field. Subclasses implement updateResults, which receives the
 * query and an untyped result list.
 */
package com.pelteza.search;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelteza.controls.searchview.SearchController;

import java.util.List;

public abstract class SearchViewAdapter extends RecyclerView.Adapter {
   public SearchController searchController;

   @Override
   public int getItemCount() {
      return 0;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return null;
   }

   public void setSearchController(SearchController searchController) {
      this.searchController = searchController;
   }

   public abstract void updateResults(String query, List results);
}
