/*
 * Drives a connections screen for one user: it shows stored connections, pages through that user's
 * reviews from the API, and sends a reply to a contact request. Review pages arrive through a
 * callback, are prepared on a background AsyncTask, and are then handed to the view with the
 * elapsed time and whether more pages remain. The loading flag is set when a page request starts
 * and is cleared only when the view receives either the reviews or a load error, so at most one
 * page request runs at a time. The userId field starts at 0 until setUserId is called.
 */
package com.pelteza.people.connections;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.PagingRequest;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetReviewsResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.UpdateEvent;
import com.pelteza.models.CloudConnection;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Review;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.presenters.BasePresenter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ConnectionsPresenter extends BasePresenter {
    ConnectionsView view;
    long requestStartTime;
    /**
     * True from the start of a page request until deliverReviews or onError clears it; while it is
     * set, loadNextPage and requestPage start nothing new.
     */
    boolean loading = false;
    private long userId = 0;
    /**
     * Created lazily by getPagingRequest and discarded by setUserId.
     */
    private PagingRequest paging;

    public ConnectionsPresenter(ConnectionsView view) {
        this.view = view;
    }


    /**
     * Returns true if a page request was started, false if one was already in flight.
     */
    public boolean loadNextPage() {
        boolean success = false;
        if (!loading) {
            requestPage();
            success = true;
        }
        return success;
    }

    /**
     * Reads connections synchronously from CloudPeopleRepository; a null result shows the empty
     * state, while an empty list still goes to showConnections.
     */
    public void loadConnections(long userId) {
        List<CloudConnection> connections = CloudPeopleRepository.getConnections(userId);
        if (connections != null) {
            view.showConnections(connections);
        } else {
            view.showEmpty();
        }
    }


    public void requestPage() {
        if (!loading) {
            loading = true;

            int page = getPagingRequest().getNextPage();
            Log.v("ConnectionsPresenter", "Loading reviews page: " + page);

            // Only the first page puts the view into its initial loading state; later pages pass
            // false.
            view.setLoading((page == 1));
            requestStartTime = System.currentTimeMillis();


            getApi().getReviews(userId, page, new BaseCallback<GetReviewsResponse>() {
                @Override
                public void onResult(GetReviewsResponse result) {
                    // Stores the server's paging position so the next getNextPage call continues
                    // from it; loading stays set until processPage delivers the reviews.
                    getPagingRequest().setCurrentPage(result.pageCurrent);
                    getPagingRequest().setTotalPages(result.pagesTotal);
                    processPage(result);
                }

                @Override
                public void onError(ApiError apiError) {
                    // Reports the milliseconds since the request started, then clears loading so
                    // the page can be requested again.
                    view.showLoadError(apiError, System.currentTimeMillis() - requestStartTime);
                    loading = false;
                }
            });
        }
    }

    private void processPage(final GetReviewsResponse response) {
        // For example, page 2 of 3 gives true, and page 3 of 3 gives false.
        final boolean hasMore = response.pageCurrent < response.pagesTotal;
        AsyncTask<Void, Void, List<Review>> task = new AsyncTask<Void, Void, List<Review>>() {
            @Override
            protected List<Review> doInBackground(Void... params) {
                return loadReviews(params);
            }

            @Override
            protected void onPostExecute(List<Review> reviews) {
                deliverReviews(reviews);
            }

            protected List<Review> loadReviews(Void... params) {
                List<Review> reviews = response.reviews;
                // A missing or empty list becomes null, so the view receives null rather than an
                // empty list.
                if (reviews == null || reviews.size() <= 0) {
                    reviews = null;
                } else {
                    // Each review's name and text are prepared against the signed-in user's id.
                    long myUserId = CheckMateApp.getInstance().getSettings().getUserIdAsLong();
                    for (Review review : reviews) {
                        review.prepareDate();
                        review.prepareName(myUserId);
                        review.prepareText(myUserId);
                    }
                }
                return reviews;
            }

            protected void deliverReviews(List<Review> reviews) {
                view.showReviews(reviews, System.currentTimeMillis() - requestStartTime, hasMore);
                // Cleared only after the view has the reviews, so no new page can be requested
                // while one is still being prepared.
                loading = false;
            }
        };
        task.execute();
    }

    /**
     * Fetches the request details for the given user and key, saves them locally, then updates
     * listeners, the stored person record and analytics; the userId parameter hides the field of
     * the same name.
     */
    public void replyToRequest(final long userId, String lookingFor) {
        getApi().getDetailsByKey(userId, lookingFor, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(final DetailsRequest request) {
                //Map people matching request and save data to RequestsRepository
                CloudPeopleItem person = CloudPeopleItem.findById(getDatabase(), request.getUserId());
                request.prepare(person);
                request.messageOut = true;
                // The last message is replaced only when an optional message was supplied.
                if(!TextUtils.isEmpty(request.optionalMessage)) request.lastMessage = request.optionalMessage;

                RequestsRepository.insertRequest(request, getDatabase());

                ProvidedNumbersRepository.saveNumbers(getDatabase(), request.id, request.gContactsProvided);

                // Increments the stored sent-request counter; for example, 4 becomes 5.
                int sentCount = getApp().getSettings().getSentRequestsCount() + 1;
                getApp().getSettings().setSentRequestsCount(sentCount);


                //notify subscribers about the new request
                EventBus.getDefault().post(new UpdateEvent(request));


                //update the stored user, then notify the view
                CloudPeopleRepository.markRequested(userId, new CloudPeopleRepository.OnUpdateListener() {
                    @Override
                    public void onUpdated() {
                        // Any exception thrown by the view here is printed and swallowed so it
                        // does not escape the repository callback.
                        try {
                            view.showLoadTime(userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                //track request sent analytics event
                AnalyticsWrapper.trackRequestSent(request);

            }

            @Override
            public void onError(ApiError apiError) {
                view.showError(apiError);
            }
        });
    }

    public void setUserId(long userId) {
        this.userId = userId;
        // Clearing the paging state makes the next page request use a fresh PagingRequest for the
        // new user.
        paging = null;
    }

    final PagingRequest getPagingRequest() {
        if (paging == null) {
            paging = new PagingRequest();
        }
        return paging;
    }
}
