/*
 * Callbacks through which MyNetworkProfessionsPresenter shows reviews, errors, loading state and
 * elapsed milliseconds on its screen.
 */
package com.pelteza.mycloud.professions;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.Review;

import java.util.List;

public interface NetworkProfessionsView {
    void showReviews(List<Review> reviews, long timeSpent, boolean loadNextPageAvailable);
    void showError(ApiError error);
    void reportLoadTime(long timeSpent);
    void showLoading();
}
