/*
 * Callbacks for a city lookup result or error, each with the elapsed milliseconds.
 */
package com.pelteza.account.city;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;

public interface ChangeCityView {
    void onLocateSuccess(LocateCityResponse response, long spentTime);

    void onLocateError(ApiError error, long spentTime);
}
