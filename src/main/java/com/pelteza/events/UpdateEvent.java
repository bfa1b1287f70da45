/*
 * Optionally wraps a request; the no-argument form leaves it null.
 */
package com.pelteza.events;

import com.pelteza.models.DetailsRequest;

public class UpdateEvent {
    private DetailsRequest request;

    public UpdateEvent() {
    }

    public UpdateEvent(DetailsRequest request) {
        this.request = request;
    }

    /**
     * Returns 0 when no request was given, instead of throwing on the null reference.
     */
    public long getRequestId() {
        return request != null ? request.id : 0;
    }

    public DetailsRequest getRequest() {
        return request;
    }
}
