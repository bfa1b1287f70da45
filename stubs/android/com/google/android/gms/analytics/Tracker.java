// Stand-in for Google Play services analytics' com.google.android.gms.analytics.Tracker (not served
// by any registry): keeps its fields and the hits given to send in memory; sends
// nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    /** Sets the screen name sent with the following hits. */
    public void a(String screenName) {
        fields.put("&cd", screenName);
    }

    /** Keeps the hit with the tracker's fields, unless the user opted out. */
    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        synchronized (hits) {
            hits.add(sent);
        }
    }
}
