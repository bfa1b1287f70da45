/*
 * Wraps one DetailsRequest reference for subscribers; the getter hands back that same object, so
 * changes are shared.
 */
package com.pelteza.events;

import com.pelteza.models.DetailsRequest;

public class NewRequestEvent {
    private DetailsRequest request;

    public NewRequestEvent(DetailsRequest request) {

        this.request = request;
    }

    public DetailsRequest getRequest() {
        return request;
    }
}
