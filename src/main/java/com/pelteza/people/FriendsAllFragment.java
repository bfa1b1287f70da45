/*
 * Loads all cloud people off the main thread and binds them to a PeopleAdapter, which is created
 * on the first load and reused afterwards. The current filterQuery is applied again after every
 * reload. A null list shows the blank state; a filter that matches nobody shows the no-results
 * text. The base class's loadPeople runs last to mark the page loaded.
 */
package com.pelteza.people;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;

import java.util.List;

/** The "All" page of the People tab: everybody in the user's cloud, filtered by the tab's search. */
public class FriendsAllFragment extends FriendsBaseFragment {

    /**
     * Last query given to filterPeople; null or empty means no filter. It is kept so a later load
     * can apply it again.
     */
    private String filterQuery;

    public static FriendsAllFragment newInstance(PeopleAdapterHelper peopleHelper) {
        FriendsAllFragment fragment = new FriendsAllFragment();
        // adapterHelper is a static field of the base class, so each newInstance call replaces the
        // helper for every page.
        adapterHelper = peopleHelper;
        return fragment;
    }

    @Override
    protected void loadPeople(boolean force, final boolean append) {
        new AsyncTask<Void, Void, List<CloudPeopleItem>>() {
            @Override
            protected List<CloudPeopleItem> doInBackground(Void... params) {
                return CloudPeopleRepository.getPeople();
            }

            @Override
            protected void onPostExecute(List<CloudPeopleItem> items) {
                // onDestroyView nulls recyclerView, so a result that arrives after the view is
                // gone is dropped.
                if (recyclerView == null) {
                    return;
                }
                // A null list shows the blank state and returns before the super call, so loaded
                // is not set.
                if (items == null) {
                    showBlankState();
                    return;
                }
                showContent();
                if (emptyContainer != null) emptyContainer.setVisibility(View.GONE);
                // The adapter is built once per view. onDestroyView nulls it, so a recreated view
                // builds a new one.
                if (adapter == null) {
                    adapter = new PeopleAdapter(adapterHelper);
                    adapter.setOnPersonSelectListener(personSelectListener);
                    adapter.setFilterListener(new PeopleAdapter.FilterListener() {
                        @Override
                        public void onEmptyResult() {
                            showNoResults();
                        }

                        @Override
                        public void onResultsFound() {
                            if (emptyContainer != null) emptyContainer.setVisibility(View.GONE);
                            showContent();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
                // Appending to a non-empty adapter uses setItems; every other case uses
                // updateItems, including a reload onto an empty adapter.
                if (append && adapter.getItemCount() > 0) {
                    adapter.setItems(items);
                } else {
                    adapter.updateItems(items);
                }
                // Applies the stored query again, so a reload does not drop an active search.
                if (!TextUtils.isEmpty(filterQuery)) {
                    adapter.filter(filterQuery);
                }
                // Called last with force false. The base marks the page loaded and shows the blank
                // state if the adapter is empty.
                FriendsAllFragment.super.loadPeople(false, append);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Shows only the people whose names match the query (lower case); an empty query shows all. */
    public void filterPeople(String query) {
        // Stored before the adapter check, so a query set before the first load is applied when
        // that load finishes.
        filterQuery = query;
        if (adapter == null) {
            return;
        }
        // An empty query clears the filter through refreshContent, which also resets filterQuery
        // to null.
        if (TextUtils.isEmpty(query)) {
            refreshContent();
        } else {
            adapter.filter(query);
        }
    }

    /** Drops the search filter and shows the whole list again. */
    public void refreshContent() {
        filterQuery = null;
        if (adapter != null) {
            adapter.clearFilter();
            // Content is shown again only if the unfiltered list has items. With none, the empty
            // container is left as it was.
            if (adapter.getItemCount() > 0) {
                if (emptyContainer != null) emptyContainer.setVisibility(View.GONE);
                showContent();
            }
        }
    }

    /**
     * Reuses the blank-state container with the no-results text but, unlike showBlankState, leaves
     * the recycler view visible.
     */
    void showNoResults() {
        if (emptyContainer == null) {
            return;
        }
        TextView emptyText = (TextView) emptyContainer.findViewById(R.id.empty_text);
        emptyText.setText(TX.getString(R.string.no_results));
        emptyContainer.setVisibility(View.VISIBLE);
    }
}
