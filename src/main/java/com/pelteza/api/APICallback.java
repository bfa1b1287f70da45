package com.pelteza.api;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.api.response.ServerResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Retrofit callback of the API services: a failure becomes an ApiError, told apart as a network error.
 */
public abstract class APICallback<T extends ServerResponse> implements Callback<T> {

    public abstract void onResult(T result);

    public abstract void onError(ApiError error);

    public abstract void onNetworkError(ApiError error);

    @Override
    public void success(T result, Response response) {
        onResult(result);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        ApiError error = ApiErrorUtils.fromRetrofitError(retrofitError);
        if (error.isNetworkError()) {
            onNetworkError(error);
        } else {
            onError(error);
        }
    }
}
