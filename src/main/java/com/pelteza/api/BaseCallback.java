package com.pelteza.api;

import com.pelteza.api.error.ApiError;

/**
 * What a caller of the API gets back: the response, or the error.
 */
public abstract class BaseCallback<T> {

    public abstract void onResult(T result);

    public abstract void onError(ApiError error);
}
