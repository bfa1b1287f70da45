/*
 * Callbacks the presenter makes on each message list for loaded pages, appended new requests,
 * errors, blocked-state changes, updated requests and removed requests.
 */
package com.pelteza.messages;

import com.pelteza.api.error.ApiError;
import com.pelteza.models.DetailsRequest;

import java.util.List;

public interface MessagesView {

    public void onError(ApiError error);
    public void onRequestsLoaded(List<DetailsRequest> requests, boolean islastPage);
    public void onRequestsAppended(List<DetailsRequest> requests);
    public void onUserBlockedChanged(long requestId, boolean isUserBlocked, String userName, boolean silent);
    public void onRequestUpdated(DetailsRequest request, boolean silent);

    public void onRequestRemoved(long requestId, String userName);
}
