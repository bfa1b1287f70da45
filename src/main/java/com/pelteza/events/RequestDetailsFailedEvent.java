/*
 * Event built from an ApiError; the instance keeps none of it, so a subscriber learns only that
 * the event was posted.
 */
package com.pelteza.events;

import com.pelteza.api.error.ApiError;

public class RequestDetailsFailedEvent {
    public RequestDetailsFailedEvent(ApiError error) {
    }
}
