/*
 * Turns a Retrofit 1 RetrofitError into an ApiError. fromRetrofitError branches first on the error
 * kind and then on the HTTP status. Only for status 400 does it read the response body with
 * readErrorBody and pass the text to parseApiError. Any read or parse problem is printed and
 * becomes an INTERNAL_ERROR ApiError rather than an exception.
 */
package com.pelteza.api.error;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import retrofit.RetrofitError;

public class ApiErrorUtils {

    /**
     * Joins the body's lines with no separators between them. Any exception, including one from a
     * missing response or body, is caught and leaves the result null.
     */
    public static String readErrorBody(RetrofitError error) {
        String responseBody = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = error.getResponse().getBody().in();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            responseBody = sb.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    /**
     * Example: {"error":"REQUEST_EXPIRED","message":"Expired"} gives code REQUEST_EXPIRED with
     * status 400. Invalid JSON or a missing key makes the constructor or getString throw, which
     * lands in the fallback.
     */
    public static ApiError parseApiError(String errorJson) {
        ApiError apiError;
        if (errorJson == null) {
             apiError = new ApiError(400, "INTERNAL_ERROR", "Unknown server error");
        } else {
            try {
                JSONObject errorJsonObject = new JSONObject(errorJson);
                String code = errorJsonObject.getString("error");
                String message = errorJsonObject.getString("message");
                apiError = new ApiError(400, code, message);
            } catch (Exception e) {
                e.printStackTrace();
                apiError = new ApiError(400, "INTERNAL_ERROR", "Unknown server error");
            }
        }
        return apiError;

    }

    public static ApiError fromRetrofitError(RetrofitError error) {
        ApiError apiError;
        // Network failures are checked first because they carry no HTTP response to inspect.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            apiError = ApiError.createNetworkError();
        } else {
            // A missing response yields -1, which falls to the default branch.
            int statusCodeNumber = error.getResponse() == null ? -1 : error.getResponse().getStatus();
            switch (statusCodeNumber) {
                // Statuses 404 and 500 both become UNKNOWN_SERVER_ERROR with status 500, and no
                // body is read.
                case 404:
                case 500:
                    apiError = new ApiError(HttpURLConnection.HTTP_INTERNAL_ERROR, "UNKNOWN_SERVER_ERROR", "Unknown server error");
                    break;
                case 400:
                    String errorBody = readErrorBody(error);
                    apiError = parseApiError(errorBody);
                    break;
                default:
                    apiError = new ApiError(400, "INTERNAL_ERROR", "Unknown server error");
                    break;
            }
        }
        return apiError;
    }

}
