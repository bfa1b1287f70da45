// Stand-in for Google Play services analytics' com.google.android.gms.analytics.GoogleAnalytics (not
// served by any registry): hands out trackers; takes the opt-out flag; sends nothing. The tracker
// configuration resource is not read.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Sets whether the user opted out of analytics. */
    public void a(boolean optOut) {
    }

    /** A tracker configured by the given xml resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
