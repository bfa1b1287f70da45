/*
 * Loads network categories for a MyNetworkView, first from the local database. When nothing is
 * stored it falls back to the API. An empty read shows the empty state and calls refresh, which
 * fetches categories, saves them, and shows the list handed back by storage. categoriesLoaded
 * decides whether refresh shows a loading state, and reloadCategories re-reads storage to add more
 * categories.
 */
package com.pelteza.mycloud;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CloudCategoriesResponse;
import com.pelteza.data.MyNetworkStorage;
import com.pelteza.models.Category;
import com.pelteza.models.MyNetworkCategory;
import com.pelteza.presenters.BasePresenter;

import java.util.List;

public class MyNetworkPresenter extends BasePresenter {

    MyNetworkView view;
    private boolean busy = false;
    /**
     * Set once stored categories are shown, so a later refresh keeps them on screen instead of
     * showing loading.
     */
    boolean categoriesLoaded;

    public MyNetworkPresenter(MyNetworkView view) {
        this.view = view;
    }

    public void loadCategories() {
        MyNetworkStorage.loadCategories(getDatabase(), new MyNetworkStorage.OnCategoriesReadListener() {
            @Override
            public void onCategoriesRead(List<MyNetworkCategory> data, LongSparseArray<Uri> uris) {
                // A null read counts as no stored data and triggers the API fetch.
                if (data == null) {
                    view.showEmpty();
                    refresh();
                } else {
                    categoriesLoaded = true;
                    view.showCategoriesWithImages(data, uris);
                }
            }

        });
    }

    public void refresh() {

        if (!categoriesLoaded)
            view.showLoading();

        getApi().getCloudCategories(null, new BaseCallback<CloudCategoriesResponse>() {

            @Override
            public void onResult(CloudCategoriesResponse response) {

                // An empty response shows the no-results state and stores nothing.
                if (!response.hasResuts()) {
                    view.showNoResults();
                } else {
                    // Categories reach the view only through the storage callback, after saving.
                    saveCategories(response.categories);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Exceptions thrown while the view shows the error are printed and dropped.
                try {
                    view.showError(error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void saveCategories(List<Category> categories) {
        MyNetworkStorage.saveCategories(categories, new MyNetworkStorage.OnCategoriesSavedListener() {
            @Override
            public void onCategoriesSaved(List<Category> data) {
                view.showCategories(data);
            }
        });
    }

    /**
     * Unlike loadCategories, a null read does nothing here and there is no API fallback.
     */
    public void reloadCategories() {
        MyNetworkStorage.loadCategories(getDatabase(), new MyNetworkStorage.OnCategoriesReadListener() {
            @Override
            public void onCategoriesRead(List<MyNetworkCategory> data, LongSparseArray<Uri> uris) {
                if (data != null) {
                    try {
                        view.showMoreCategories(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        });
    }
}
