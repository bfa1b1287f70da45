/*
 * Fetches attribution data for the app over HTTPS as a Runnable on a scheduled executor and
 * reports the outcome through two abstract hooks. run() builds a GET URL from the subclass base
 * URL a(), the package name, an optional dash-prefixed referrer piece, the dev key and the device
 * id, and reports the request and response to RemoteDebuggingManager. On HTTP 200 it turns the
 * body into a map, hands it to AppsFlyerLib accessors and, when AppsFlyerLib.j is set and no other
 * fetch overlaps, calls a(Map). Other response codes and any thrown error go to a(String, int)
 * when AppsFlyerLib.j is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

abstract class AppsFlyerLib$AttributionIdFetcher implements Runnable {
    /**
     * AppsFlyerLib instance whose accessors run() calls.
     */
    final AppsFlyerLib b;
    /**
     * Held weakly so a queued fetch does not keep the context reachable; subclasses read it in
     * their hooks.
     */
    protected WeakReference<Context> a = null;
    // developer key sent with the request
    private String c;
    // shut down once a fetch has completed
    private ScheduledExecutorService d;
    // number of fetches currently running
    private AtomicInteger e = new AtomicInteger(0);

    public AppsFlyerLib$AttributionIdFetcher(AppsFlyerLib lib, Context context, String devKey, ScheduledExecutorService executor) {
        b = lib;
        a = new WeakReference(context);
        this.c = devKey;
        this.d = executor;
    }

    // base URL of the attribution endpoint
    public abstract String a();

    @Override
    public void run() {
        // With a null or empty dev key the run does nothing, not even shutting down the executor.
        if (this.c != null && this.c.length() != 0) {
            // Incremented before the try so the decrement in finally always balances it, even on
            // the early return below.
            this.e.incrementAndGet();
            HttpURLConnection conn = null;

            try {
                Context context = (Context) this.a.get();
                // The return runs the finally block, so the running-fetch counter is still
                // decremented.
                if (context == null) {
                    // no request without a context; the executor is shut down
                    this.d.shutdown();
                    return;
                }

                long start = System.currentTimeMillis();
                String packageName = context.getPackageName();
                // A referrer "x" for package "com.example" yields "com.example-x" in the URL; null
                // adds nothing.
                String referrer = this.b.g(context, AppsFlyerLib.access$7300(this.b, new WeakReference(context)));
                if (referrer != null) {
                    referrer = "-" + referrer;
                } else {
                    referrer = "";
                }

                StringBuilder url = (new StringBuilder()).append(this.a()).append(packageName).append(referrer).append("?devkey=").append(this.c).append("&device_id=").append(Installation.a(new WeakReference(context)));
                RemoteDebuggingManager debuggingManager = RemoteDebuggingManager.a();
                String curUrl = url.toString();
                String postDataString = "";
                // A GET has no body, so the request is reported with empty post data.
                debuggingManager.a(curUrl, postDataString);
                LogMessages.b("Calling server for attribution url: " + url.toString());
                // The cast means a base URL that is not HTTPS throws ClassCastException, which the
                // Throwable handler reports with code 0.
                conn = (HttpsURLConnection) (new URL(url.toString())).openConnection();
                conn.setRequestMethod("GET");
                // The char literal widens to int and is taken as milliseconds.
                conn.setConnectTimeout('\u2710');
                conn.setRequestProperty("Connection", "close");
                conn.connect();
                int responseCode = conn.getResponseCode();
                String resultBody = this.b.a(conn);
                RemoteDebuggingManager.a().a(url.toString(), responseCode, resultBody);
                if (responseCode == 200) {
                    // Integer division truncates, so 2500 ms is recorded as 2.
                    long timeTook = System.currentTimeMillis() - start;
                    AppsFlyerLib.access$6600(this.b, context, "appsflyerGetConversionDataTiming", timeTook / 1000L);
                    LogMessages.b("Attribution data: " + resultBody);
                    if (resultBody.length() > 0 && context != null) {
                        Map<String, String> conversionDataMap = AppsFlyerLib.access$5600(this.b, resultBody);
                        String isCache = (String) conversionDataMap.get("iscache");
                        // Only an explicit "false" records the current time under
                        // appsflyerConversionDataCacheExpiration; a missing or other value leaves
                        // it.
                        if (isCache != null && "false".equals(isCache)) {
                            AppsFlyerLib.access$6600(this.b, context, "appsflyerConversionDataCacheExpiration", System.currentTimeMillis());
                        }

                        // The map is re-serialized to JSON before being passed under
                        // "attributionId"; the raw body is the fallback.
                        JSONObject innerJson = new JSONObject(conversionDataMap);
                        String conversionDataStr = innerJson.toString();
                        if (conversionDataStr != null) {
                            AppsFlyerLib.access$6700(this.b, context, "attributionId", conversionDataStr);
                        } else {
                            AppsFlyerLib.access$6700(this.b, context, "attributionId", resultBody);
                        }

                        AFLogger.b("iscache=" + isCache + " caching conversion data");
                        // If another fetch is running at the same time the counter is at least 2
                        // and this run skips the hook.
                        if (AppsFlyerLib.j != null && this.e.intValue() <= 1) {
                            Map conversionData = conversionDataMap;

                            // Prefers the data from h(context); if that throws
                            // AttributionIDNotReady, the map from this response is delivered
                            // instead.
                            try {
                                conversionData = this.b.h(context);
                            } catch (AttributionIDNotReady notReady) {
                                AFLogger.a("Exception while trying to fetch attribution data. ", notReady);
                            }

                            this.a(conversionData);
                        }
                    }
                } else {
                    if (AppsFlyerLib.j != null) {
                        // A 404, for example, is reported as "Error connection to server: 404"
                        // with code 404.
                        this.a("Error connection to server: " + responseCode, responseCode);
                    }

                    LogMessages.b("AttributionIdFetcher response code: " + responseCode + "  url: " + url);
                }
            } catch (Throwable t) {
                if (AppsFlyerLib.j != null) {
                    // Thrown errors carry code 0, so range checks on the code in subclasses treat
                    // them as non-HTTP failures.
                    this.a(t.getMessage(), 0);
                }

                AFLogger.a(t.getMessage(), t);
            } finally {
                this.e.decrementAndGet();
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // After shutdown the executor accepts no new tasks, so each executor serves a single
            // fetch.
            this.d.shutdown();
        }
    }

    /**
     * Failure hook: the message and the HTTP code, or 0 when an exception was thrown.
     */
    protected abstract void a(String message, int responseCode);

    /**
     * Success hook, given the conversion data chosen in run().
     */
    protected abstract void a(Map<String, String> conversionData);
}
