/*
 * Finishes posting a rating on a request. On success it merges the rating fields from the server
 * into the locally stored request and saves it; if that throws, the server's request is saved as
 * returned instead. Either way it tracks the rating and any review, posts a rating-sent event,
 * marks home as loaded and sends a ping. On failure it posts a rating error event carrying the
 * request id and the timestamp given at construction.
 */
package com.pelteza.presenters;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.RatingSentEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;

import de.greenrobot.event.EventBus;

class RatingSentCallback extends BaseCallback<DetailsRequest> {
    final AppGlobalPresenter presenter;
    final int rating;
    final long requestId;
    final long timestamp;

    RatingSentCallback(AppGlobalPresenter presenter, int rating, long requestId, long timestamp) {
        this.presenter = presenter;
        this.rating = rating;
        this.requestId = requestId;
        this.timestamp = timestamp;
    }

    @Override
    public void onResult(DetailsRequest resultRequest) {
        try {
            // Any exception while loading or updating the local copy falls through to the catch,
            // which stores the server's request instead.
            DetailsRequest request = RequestsRepository.getRequestById(presenter.getDatabase(), resultRequest.id);
            request.showRatingAfter = resultRequest.showRatingAfter;
            request.rating = resultRequest.rating;
            request.tsRating = resultRequest.tsRating;
            request.review = resultRequest.review;
            // The request is marked outgoing, and its last-update time taken from the server, only
            // when the rating is the latest activity.
            if (request.ratingIsLast()) {
                request.messageOut = true;
                request.lastUpdate = resultRequest.lastUpdate;
            }
            RequestsRepository.insertRequest(request, presenter.getDatabase());
            EventBus.getDefault().post(new UpdateEvent(request));
        } catch (Exception e) {
            e.printStackTrace();
            resultRequest.prepare(CloudPeopleItem.findById(presenter.getDatabase(), resultRequest.getUserId()));
            RequestsRepository.insertRequest(resultRequest, presenter.getDatabase());
            EventBus.getDefault().post(new UpdateEvent(resultRequest));
        }
        AnalyticsWrapper.trackRatingPosted(resultRequest.id, resultRequest.connId, resultRequest.rating);
        if (resultRequest.review != null) {
            AnalyticsWrapper.trackReviewPosted(resultRequest.id, resultRequest.connId, resultRequest.review);
        }
        // The rating in this event is the value passed in at construction, not the one in the
        // reply.
        EventBus.getDefault().post(new RatingSentEvent(
                resultRequest.id,
                rating,
                resultRequest.showRatingAfter,
                resultRequest.review,
                resultRequest.tsRating,
                resultRequest.userInfo.isActive()));
        presenter.getApp().getSettings().markHomeLoaded();
        presenter.sendPing(true);
    }

    @Override
    public void onError(ApiError error) {
        ApiErrorEvent event = ApiErrorEvent.createRateRequest(error, requestId);
        event.setTimestamp(timestamp);
        EventBus.getDefault().post(event);
    }
}
