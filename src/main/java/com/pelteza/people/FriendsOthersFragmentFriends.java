/*
 * Fills the "others" people page by loading, on a background thread, the people returned by
 * CloudPeopleRepository.getPeopleNotInContacts, then updating the list on the main thread while
 * keeping the scroll position. newInstance stores the helper in adapterHelper; because it is
 * assigned from a static method that field is static and shared by every instance.
 */
package com.pelteza.people;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.pelteza.models.CloudPeopleItem;

import java.util.List;

public class FriendsOthersFragmentFriends extends FriendsBaseFragment {

    public static FriendsOthersFragmentFriends newInstance(PeopleAdapterHelper peopleHelper) {
        FriendsOthersFragmentFriends fragment = new FriendsOthersFragmentFriends();
        // Assigning the static field means the helper from the most recent newInstance call is
        // used by all instances.
        adapterHelper = peopleHelper;
        return fragment;
    }

    @Override
    protected void loadPeople(boolean force, final boolean append) {
        // Runs on the thread pool, so this load can overlap other AsyncTask work instead of
        // queuing behind it.
        new AsyncTask<Void, Void, List<CloudPeopleItem>>() {
            @Override
            protected List<CloudPeopleItem> doInBackground(Void... params) {

                List<CloudPeopleItem> people = CloudPeopleRepository.getPeopleNotInContacts();

                return people;
            }

            @Override
            protected void onPostExecute(List<CloudPeopleItem> items) {
                onPeopleLoaded(items);
            }

            protected void onPeopleLoaded(List<CloudPeopleItem> items) {
                Log.v("FRIENDS_", "getItems returned was called");
                // When the view is gone the result is dropped; a null list shows the blank state
                // instead.
                if (recyclerView != null) {
                    if (items == null) {
                        showBlankState();
                    } else {
                        // keep the scroll position across the reload
                        int offset = 0;
                        int position = 0;
                        if (adapter != null) {
                            // Without an adapter, position and offset stay 0 and the list starts
                            // at the top; otherwise they are read before the items change.
                            position = layoutManager.findFirstVisibleItemPosition();
                            View firstVisibleView = layoutManager.findViewByPosition(position);
                            if (firstVisibleView != null) {
                                offset = firstVisibleView.getTop();
                            }
                        }

                        showContent();
                        if (emptyContainer != null) emptyContainer.setVisibility(View.GONE);
                        if (adapter == null) {
                            adapter = new PeopleAdapter(adapterHelper);
                            adapter.setOnPersonSelectListener(personSelectListener);
                            recyclerView.setAdapter(adapter);
                        }
                        // An append onto a non-empty adapter calls setItems, and every other case
                        // calls updateItems.
                        if (append && adapter.getItemCount() > 0) {
                            adapter.setItems(items);
                        } else {
                            adapter.updateItems(items);
                        }
                        layoutManager.scrollToPositionWithOffset(position, offset);
                        // The base class load runs only after the list is updated, always with
                        // force false and the same append flag.
                        FriendsOthersFragmentFriends.super.loadPeople(false, append);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
