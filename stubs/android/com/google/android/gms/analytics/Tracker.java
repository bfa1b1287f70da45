// Stand-in for Google Play services analytics' com.google.android.gms.analytics.Tracker (not served
// by any registry): takes the fields, screen names and hits the app gives it; keeps and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void set(String key, String value) {
    }

    /** Sets the screen name sent with the following hits. */
    public void a(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
