/*
 * Pairs an ApiError with a numeric kind, which the two factories set to 1 or 2, for
 * AcceptedRequestHandler listeners to receive on failure.
 */
package com.pelteza.gcm;

import com.pelteza.api.error.ApiError;

public class HandlerError {

    private ApiError error;
    private int kind;

    public static HandlerError ofKindOne(ApiError error) {
        HandlerError e = new HandlerError();
        e.kind = 1;
        e.error = error;
        return e;
    }

    public static HandlerError ofKindTwo(ApiError error) {
        HandlerError e = new HandlerError();
        e.kind = 2;
        e.error = error;
        return e;
    }
}
