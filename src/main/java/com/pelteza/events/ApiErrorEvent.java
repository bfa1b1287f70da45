/*
 * Wraps an API failure, or a plain title and text, as an event that subscribers can classify by
 * its type string. The error-based constructors copy the error's code and message, and type
 * defaults to an empty string so the is-checks below can call equals without a null test.
 */
package com.pelteza.events;

import com.pelteza.api.error.ApiError;

public class ApiErrorEvent {

    public String errorTitle;
    public String errorText;
    public long timestamp;
    public String type = "";
    public long rateValue;

    public boolean fatal;

    public ApiErrorEvent(ApiError error){
        errorTitle = error.getCode();
        errorText = error.getMessage();
        // fatal is true exactly when the error is a network error; the two-string constructor
        // leaves it false.
        fatal = error.isNetworkError();
    }

    public ApiErrorEvent(ApiError error, String type){
        errorTitle = error.getCode();
        errorText = error.getMessage();
        this.type = type;
        fatal = error.isNetworkError();
    }

    public ApiErrorEvent(String errorTitle, String errorText){

        this.errorTitle = errorTitle;
        this.errorText = errorText;
    }

    public void setTimestamp(long ts){
        timestamp = ts;
    }

    /**
     * Builds a rate_request event and stores x in rateValue, so isRateRequest returns true for it.
     */
    public static ApiErrorEvent createRateRequest(ApiError error, long x){
        ApiErrorEvent e =  new ApiErrorEvent(error, "rate_request");
        e.rateValue = x;
        return e;
    }

    public boolean isAvatarRequest(){
        return type.equals("avatar_upload") || type.equals("avatar_set");
    }

    public boolean isInit(){
        return type.equals("init");
    }

    public boolean isRateRequest() {
        return type.equals("rate_request");
    }
}
