/*
 * Loads pages of reviews for one user id through the API and passes them to a
 * NetworkProfessionsView. A loading flag blocks a second request until the current one ends,
 * whether by error, by an empty page, or by delivery to the view. Pages with results are prepared
 * on an AsyncTask background thread, and onPostExecute then hands them to the view with the time
 * elapsed since the request started.
 */
package com.pelteza.mycloud.professions;

import android.os.AsyncTask;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.PagingRequest;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetReviewsResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.models.Review;
import com.pelteza.presenters.BasePresenter;

import java.util.List;

public class MyNetworkProfessionsPresenter extends BasePresenter {
    PagingRequest pagingRequest;
    NetworkProfessionsView view;
    /**
     * Sent with every getReviews call; it stays 0 unless setUserId is called before loading.
     */
    private long userId = 0;

    /**
     * Set when a request starts and used to report elapsed milliseconds to the view.
     */
    long requestStartTime = 0;
    boolean loading = false;

    public MyNetworkProfessionsPresenter(NetworkProfessionsView view) {
        this.view = view;
    }

    /**
     * @return true if load started
     */
    public boolean loadNextPageIfIdle() {
        if (loading) {
            return false;
        }

        loadNextPage();
        return true;
    }

    public void loadNextPage() {
        if (loading) {
            return;
        }

        loading = true;
        requestStartTime = System.currentTimeMillis();

        // Calling getPagingRequest here creates pagingRequest, so the callback can use the field
        // directly.
        int nextPage = getPagingRequest().getNextPage();
        // Only the first page shows the loading state.
        if (nextPage == 1) {
            view.showLoading();
        }

        getApi().getReviews(userId, nextPage, new BaseCallback<GetReviewsResponse>() {
            @Override
            public void onResult(GetReviewsResponse response) {
                pagingRequest.setTotalPages(response.pagesTotal);
                pagingRequest.setCurrentPage(response.pageCurrent);

                if (response.hasResults()) {
                    // loading stays true here; onReviewsReceived clears it only after the view is
                    // updated.
                    onReviewsReceived(response.reviews, pagingRequest.hasMore());
                } else {
                    // An empty page still reports its timing but never calls showReviews.
                    view.reportLoadTime(System.currentTimeMillis() - requestStartTime);
                    loading = false;
                }
            }

            @Override
            public void onError(ApiError error) {
                view.showError(error);
                loading = false;
            }
        });
    }

    final void onReviewsReceived(final List<Review> reviews, final boolean hasMore) {
        new AsyncTask<Void, Void, List<Review>>() {
            @Override
            protected List<Review> doInBackground(Void... params) {
                // Read once before the loop and passed to each review's prepareName and
                // prepareText.
                long countryCode = getApp().getSettings().getUserIdAsLong();
                for (Review review : reviews) {
                    CheckMateApp.getInstance().updateAvatarFromUser(review.postedBy);
                    //prepare data
                    review.prepareDate();
                    review.prepareName(countryCode);
                    review.prepareText(countryCode);
                }

                UserAvatarsRepository.cacheReviewAvatars(reviews);

                return reviews;
            }

            @Override
            protected void onPostExecute(List<Review> reviews) {
                view.showReviews(reviews, System.currentTimeMillis() - requestStartTime, hasMore);
                loading = false;
            }
        }.execute();
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public PagingRequest getPagingRequest() {
        if (pagingRequest == null) {
            pagingRequest = new PagingRequest();
        }

        return pagingRequest;
    }
}
