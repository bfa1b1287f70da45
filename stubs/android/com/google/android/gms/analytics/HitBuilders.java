// Stand-in for Google Play services analytics' com.google.android.gms.analytics.HitBuilders (not
// served by any registry): builders of the field maps that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        /** Sets the event category. */
        public EventBuilder a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** Sets the event action. */
        public EventBuilder b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder set(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
