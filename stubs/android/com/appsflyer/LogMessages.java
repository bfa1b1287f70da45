// Stand-in for the AppsFlyer SDK's com.appsflyer.LogMessages (not served by any registry): writes a
// debug message to the Android log.
package com.appsflyer;

import android.util.Log;

class LogMessages {

    static void b(String message) {
        Log.d("AppsFlyer", message);
    }
}
