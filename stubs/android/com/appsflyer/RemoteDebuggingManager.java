// Stand-in for the AppsFlyer SDK's com.appsflyer.RemoteDebuggingManager (not served by any
// registry): remote debugging is always off, so nothing is recorded or sent.
package com.appsflyer;

import android.content.pm.PackageManager;

class RemoteDebuggingManager {
    private static final RemoteDebuggingManager instance = new RemoteDebuggingManager();

    static RemoteDebuggingManager a() {
        return instance;
    }

    /** Whether remote debugging is on: never. */
    boolean g() {
        return false;
    }

    /** Would note a request (url, body). */
    void a(String url, String postData) {
    }

    /** Would note a response (url, status, body). */
    void a(String url, int responseCode, String body) {
    }

    /** Would note the app's package. */
    void a(String packageName, PackageManager packageManager) {
    }

    /** Would stop recording. */
    void c() {
    }

    /** Would send what was recorded. */
    void d() {
    }
}
