/*
 * Wraps an ApiError unchanged so subscribers can inspect it through getError.
 */
package com.pelteza.events;

import com.pelteza.api.error.ApiError;

public class NetworkUpdatesError {
    private ApiError error;

    public NetworkUpdatesError(ApiError error) {

        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
