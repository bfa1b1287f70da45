/*
 * Screen states MyNetworkPresenter drives: loading, category lists, errors, no results and empty.
 */
package com.pelteza.mycloud;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.Category;
import com.pelteza.models.MyNetworkCategory;

import java.util.List;

public interface MyNetworkView {
    void showLoading();
    void showCategories(List<Category> categories);
    void showMoreCategories(List<MyNetworkCategory> data);
    /**
     * Gets image URIs from storage, keyed by long values, together with the categories.
     */
    void showCategoriesWithImages(List<MyNetworkCategory> data, LongSparseArray<Uri> uris);
    void showError(ApiError error);
    void showNoResults();
    void showEmpty();
}
