// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (not served by any registry). It offers
// the members that AnalyticsWrapper and RegistrationIntentService call and the internals that the
// first-commit com/appsflyer/AppsFlyerLib$*.java and AppsFlyerLibClosure*.java files call, under the
// (obfuscated) names they use. Settings are kept in memory, attribution values in the "appsflyer-data"
// SharedPreferences; no event is kept or sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class AppsFlyerLib {
    /** Listener told about conversion data; null unless one is registered. */
    static AppsFlyerConversionListener j;
    /** Set while cached requests are being resent. */
    static boolean k;
    /** Time the last resend of cached requests started. */
    static long l;
    /** Executor that runs the resend of cached requests. */
    static ScheduledExecutorService m;
    /** Time the app last came to the foreground. */
    static long n;
    /** Time the app last went to the background. */
    static long o;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final Map<String, String> properties = new HashMap<>();
    private boolean trackingDisabled;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Turns tracking of this device off (true) or on (false). */
    public synchronized void c(boolean disabled) {
        trackingDisabled = disabled;
    }

    public synchronized boolean isTrackingStopped() {
        return trackingDisabled;
    }

    /** Whether a device identifier may be collected. */
    public synchronized void a(boolean collect) {
        properties.put("collectAndroidId", String.valueOf(collect));
    }

    /** Whether a second device identifier may be collected. */
    public synchronized void b(boolean collect) {
        properties.put("collectIMEI", String.valueOf(collect));
    }

    /** The GCM sender id used for uninstall tracking. */
    public synchronized void a(String senderId) {
        properties.put("gcmProjectNumber", senderId);
    }

    /** Starts tracking with the developer key. */
    public synchronized void a(Context context, String devKey) {
        properties.put("AppsFlyerKey", devKey);
    }

    /** The app's own id for the user. */
    public synchronized void b(String customerUserId) {
        properties.put("AppUserId", customerUserId);
    }

    /** The push token used for uninstall tracking. */
    public synchronized void b(Context context, String token) {
        properties.put("afUninstallToken", token);
    }

    /** Sends nothing: the stand-in tracks no events. */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    // ---- internals called by the first-commit com/appsflyer files ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", 0);
    }

    /** A property set through the public setters, by key (e.g. "AppsFlyerKey"). */
    static String access$7200(AppsFlyerLib lib, String key) {
        synchronized (lib) {
            return lib.properties.get(key);
        }
    }

    /** The channel the app was configured with, if any. */
    static String access$7300(AppsFlyerLib lib, WeakReference<Context> contextRef) {
        return access$7200(lib, "channel");
    }

    /** The install channel: the given one, else the one kept from an earlier run. */
    String g(Context context, String channel) {
        return channel != null ? channel : prefs(context).getString("CACHED_CHANNEL", null);
    }

    /** Reads the response body of a connection. */
    String a(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    static void access$6500(AppsFlyerLib lib, Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static void access$6600(AppsFlyerLib lib, Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    static void access$6700(AppsFlyerLib lib, Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Parses a JSON object of conversion data into a map of strings. */
    static Map<String, String> access$5600(AppsFlyerLib lib, String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.get(key).toString());
            }
        } catch (JSONException e) {
            AFLogger.a(e.getMessage(), e);
        }
        return map;
    }

    /** The conversion data kept under "attributionId". */
    Map<String, String> h(Context context) throws AttributionIDNotReady {
        String data = prefs(context).getString("attributionId", null);
        if (data == null) {
            throw new AttributionIDNotReady();
        }
        return access$5600(this, data);
    }

    /** Would send a request to the AppsFlyer server; the stand-in sends nothing. */
    static void access$6900(AppsFlyerLib lib, String url, String postData, String devKey,
                            WeakReference<Context> contextRef, String cacheKey, boolean useCache) throws IOException {
        LogMessages.b("not sent: " + url);
    }

    /** Would send the background statistics; the stand-in sends nothing. */
    static void access$7000(AppsFlyerLib lib, WeakReference<Context> contextRef) {
    }

    /** Would collect the launch data and send it; the stand-in sends nothing. */
    void b(Context context, String devKey, String appId, String channel, String referrer, boolean collectAll) {
    }

    /** Would report a launch of the app; the stand-in sends nothing. */
    void b(Context context, String appId, String referrer) {
    }
}
