// Stand-in for the AppsFlyer SDK's com.appsflyer.cache.RequestCacheData (not served by any
// registry): a request kept for sending later: url, body and the time it was kept.
package com.appsflyer.cache;

public class RequestCacheData {
    private final String url;
    private final String postData;
    private final String cacheKey;

    public RequestCacheData(String url, String postData, String version) {
        this.url = url;
        this.postData = postData;
        this.cacheKey = String.valueOf(System.currentTimeMillis());
    }

    /** The request body. */
    public String b() {
        return postData;
    }

    /** The url. */
    public String c() {
        return url;
    }

    /** The time it was kept, in milliseconds, as a decimal string. */
    public String d() {
        return cacheKey;
    }
}
