/*
 * Callbacks the connections presenter uses to push connections, review pages with elapsed
 * milliseconds and a has-more flag, the loading state, and errors.
 */
package com.pelteza.people.connections;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.CloudConnection;
import com.pelteza.models.Review;

import java.util.List;

public interface ConnectionsView {

    void showConnections(List<CloudConnection> connections);

    void showReviews(List<Review> reviews, long l, boolean hasMore);

    void setLoading(boolean b);

    void showLoadTime(long l);

    void showLoadError(ApiError apiError, long l);

    void showError(ApiError apiError);

    void showEmpty();
}
