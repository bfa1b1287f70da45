// Stand-in for the Appsee SDK's com.appsee.Appsee (not served by any registry): session recording is
// not done; the key, user id, opt-out flag and events are kept in memory and sent nowhere.
package com.appsee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Appsee {
    private static String apiKey;
    private static String userId;
    private static boolean optOut;
    private static final List<String> events = new ArrayList<>();
    private static final List<Map<String, Object>> eventProperties = new ArrayList<>();

    public static synchronized void start(String key) {
        apiKey = key;
    }

    public static synchronized void setOptOutStatus(boolean status) {
        optOut = status;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static void addEvent(String name) {
        addEvent(name, null);
    }

    /** Keeps the event while recording is started and the user has not opted out. */
    public static synchronized void addEvent(String name, Map<String, ? extends Object> properties) {
        if (apiKey == null || optOut) {
            return;
        }
        events.add(name);
        eventProperties.add(properties == null ? null : new HashMap<String, Object>(properties));
    }
}
