// Stand-in for the AppsFlyer SDK's logger com.appsflyer.AFLogger (not served by any registry):
// writes to the Android log, under the names the first-commit com/appsflyer files call.
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    private static final String TAG = "AppsFlyer";

    /** Logs an error with its exception. */
    public static void a(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    /** Logs information. */
    public static void b(String message) {
        Log.i(TAG, message);
    }

    /** Logs a debug message. */
    public static void c(String message) {
        Log.d(TAG, message);
    }
}
