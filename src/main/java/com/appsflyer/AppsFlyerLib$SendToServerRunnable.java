/*
 * Sends one request in the background: the parameter map is serialized to JSON and passed, with
 * the URL, the map's appsflyerKey value, the context and the flag, to access$6900. If that throws
 * IOException the request is saved in CacheManager for CachedRequestSender to resend later; other
 * errors are only logged.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.cache.CacheManager;
import com.appsflyer.cache.RequestCacheData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

class AppsFlyerLib$SendToServerRunnable implements Runnable {
    final AppsFlyerLib c;
    boolean b;
    Map<String, Object> a;
    private WeakReference<Context> e = null;
    private String d;

    AppsFlyerLib$SendToServerRunnable(AppsFlyerLib lib, String url, Map params, Context context, boolean useCache) {
        c = lib;
        this.d = url;
        this.a = params;
        this.e = new WeakReference(context);
        this.b = useCache;
    }

    @Override
    public void run() {
        String postDataString = null;

        try {
            String devKey = (String) this.a.get("appsflyerKey");
            JSONObject postDataJson = new JSONObject(this.a);
            postDataString = postDataJson.toString();
            AppsFlyerLib.access$6900(this.c, this.d, postDataString, devKey, this.e, null, this.b);
        } catch (IOException ex) {
            AFLogger.a("Exception while sending request to server. ", ex);
            // A failure before serialization leaves postDataString null and caches nothing; the
            // marker check stops a resent request from being cached again and duplicated.
            if (postDataString != null && this.e != null && !this.d.contains("&isCachedRequest=true&timeincache=")) {
                CacheManager.a().a(new RequestCacheData(this.d, postDataString, "4.7.1"), (Context) this.e.get());
                AFLogger.a(ex.getMessage(), ex);
            }
        } catch (Throwable t) {
            AFLogger.a(t.getMessage(), t);
        }

    }
}
