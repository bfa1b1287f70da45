/*
 * Holds a numeric status, a machine-readable error code and a user-facing message for one failed
 * API call. Callers ask which kind of failure it was through boolean checks that compare the code
 * with fixed strings. Instances are built with the constructor or with the two factory methods.
 */
package com.pelteza.api.error;

public class ApiError {

    private int statusCode;
    private String code;
    private String message;

    public ApiError(int statusCode, String code, String message) {
        this.statusCode = statusCode;
        this.code = code;
        this.message = message;
    }

    /**
     * Builds the error that isUnknownServerError matches, paired with status 400 and a fixed
     * message.
     */
    public static ApiError createUnknownServerError() {
        return new ApiError(400, "UNKNOWN_SERVER_ERROR", "Unkwown error occured. Please try again");
    }

    public static ApiError createNetworkError() {
        return new ApiError(400, "NETWORK_ERROR", "Connection error");
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each check compares the stored code by exact, case-sensitive equality. The code must be
     * non-null, or these calls throw NullPointerException.
     */
    public boolean isNetworkError() {
        return code.equals("NETWORK_ERROR");
    }

    public boolean isUnknownServerError() {
        return code.equals("UNKNOWN_SERVER_ERROR");
    }

    public boolean isUserAlreadyUnblocked() {
        return code.equals("USER_IS_ALREADY_UNBLOCKED");
    }

    public boolean isRequestExpired() {
        return code.equals("REQUEST_EXPIRED");
    }

    public boolean isServerUnavailable() {
        return code.equals("SERVER_UNAVALABLE");
    }

    public boolean isUnsupportedVersion() {
        return code.equals("UNSUPPORTED_VERSION");
    }

    public boolean isSmsCodeExpired() {
        return code.equals("SMSCODE_EXPIRED");
    }

    public boolean isRequestIdInvalid() {
        return code.equals("REQUEST_ID_INVALID");
    }

    /**
     * Treats four distinct server codes as one condition, so callers handle every kind of
     * unavailable user the same way.
     */
    public boolean isUserUnavailable() {
        return code.equals("USER_DELETED")
                || code.equals("USER_SUSPENDED")
                || code.equals("USER_INACTIVE")
                || code.equals("USER_UNINSTALLED");
    }

    public boolean isApiNotAvailable() {
        return code.equals("API_NOT_AVAILABLE");
    }
    /**
     * A rejected token and a missing authtoken or userid parameter all count as an authorization
     * failure.
     */
    public boolean isAuthorizationFailed() {
        return code.equals("AUTHORIZATION_FAILED")
                || code.equals("AUTHTOKEN_PARAM_MISSING")
                || code.equals("USERID_PARAM_MISSING");
    }




}
