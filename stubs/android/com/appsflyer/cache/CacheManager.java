// Stand-in for the AppsFlyer SDK's com.appsflyer.cache.CacheManager (not served by any registry):
// keeps requests that could not be sent, in memory.
package com.appsflyer.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    private final List<RequestCacheData> requests = new ArrayList<>();

    public static CacheManager a() {
        return instance;
    }

    /** Keeps a request. */
    public synchronized void a(RequestCacheData data, Context context) {
        requests.add(data);
    }

    /** The kept requests. */
    public synchronized List<RequestCacheData> b(Context context) {
        return new ArrayList<>(requests);
    }
}
