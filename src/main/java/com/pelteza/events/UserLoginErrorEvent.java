/*
 * getError returns whatever the private error field holds, which is null by default.
 */
package com.pelteza.events;

import com.pelteza.api.error.ApiError;

public class UserLoginErrorEvent {
    private ApiError error;

    public ApiError getError() {
        return error;
    }
}
