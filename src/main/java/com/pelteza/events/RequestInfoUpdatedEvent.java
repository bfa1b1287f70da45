/*
 * Wraps a DetailsRequest reference; getRequest returns that same instance, so subscribers share it
 * with the poster.
 */
package com.pelteza.events;

import com.pelteza.models.DetailsRequest;

public class RequestInfoUpdatedEvent {

    private DetailsRequest request;

    public RequestInfoUpdatedEvent(DetailsRequest request) {
        this.request = request;
    }

    public DetailsRequest getRequest() {
        return request;
    }
}
