/*
 * Fetches one URL on a background thread with a plain HttpURLConnection and turns the outcome into
 * a RequestResult holding either a parsed response or an ApiError. The result is then delivered on
 * the main thread straight to the caller's callback, with no app-wide error handling in between.
 */
package com.pelteza.api.preview;

import com.pelteza.api.ApiInterface;
import com.pelteza.api.ApiUtils;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.api.response.ServerResponse;

import java.io.IOException;
import java.net.URL;

class RequestTask extends android.os.AsyncTask<Void, Void, ApiInterface.RequestResult> {
	final PreviewApiImpl impl;
    final String url;
    /**
     * Raw class used to parse a 200 body; sendRequest passes in the caller's response type.
     */
    final Class responseClass;
	final BaseCallback callback;

	RequestTask(final PreviewApiImpl impl, String url, Class response, BaseCallback callback) {
		super();
		this.impl = impl;
        this.url = url;
        this.responseClass = response;
        this.callback = callback;
	}


	/**
	 * A 200 status parses the body into responseClass, and a 400 parses the error body into an
	 * ApiError. Any other status, or any non-I/O exception such as a parse failure, becomes a
	 * generic 500 error. An IOException becomes a network error.
	 */
	protected ApiInterface.RequestResult doInBackground(Void... args) {
		java.net.HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (java.net.HttpURLConnection) u.openConnection();
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				String responseString = ApiUtils.readStream(connection.getInputStream());
				ServerResponse response = (ServerResponse) ApiUtils.fromJson(responseString, responseClass);
				return new ApiInterface.RequestResult(response);
			} else if (responseCode == 400) {
				// the body of an error response is only readable from the error stream
				String responseString = ApiUtils.readStream(connection.getErrorStream());
				ApiError error = ApiErrorUtils.parseApiError(responseString);
				return new ApiInterface.RequestResult(error);
			} else {
				return new ApiInterface.RequestResult(new ApiError(500, "UNKNOWN_SERVER_ERROR", "Unknown server error"));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return new ApiInterface.RequestResult(ApiError.createNetworkError());
		} catch (Exception e) {
			e.printStackTrace();
			return new ApiInterface.RequestResult(new ApiError(500, "UNKNOWN_SERVER_ERROR", "Unknown server error"));
		} finally {
			if (connection != null) {
				// The connection is released on every path, including the early returns and both
				// catch branches.
				connection.disconnect();
			}
		}
	}

	/**
	 * AsyncTask runs this on the main thread after doInBackground returns.
	 */
	protected void onPostExecute(ApiInterface.RequestResult result) {
		deliverResult(result);
	}

	protected void deliverResult(ApiInterface.RequestResult result) {
		// An error takes precedence over a result, and a null callback drops either one.
		if (result.error != null) {
			if (callback != null) callback.onError(result.error);
		} else {
			if (callback != null) callback.onResult(result.result);
		}
	}
}
