/*
 * Resends cached requests one by one on the executor held in AppsFlyerLib.m. AppsFlyerLib.k acts
 * as a busy flag: a run that finds it set returns at once; otherwise it records the start time in
 * AppsFlyerLib.l, sets the flag, walks the CacheManager entries for the context and passes each to
 * access$6900 with a URL marked as cached, then clears the flag in finally. The executor in
 * AppsFlyerLib.m is then shut down and the field cleared.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.cache.CacheManager;
import com.appsflyer.cache.RequestCacheData;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class AppsFlyerLib$CachedRequestSender implements Runnable {
    final AppsFlyerLib a;
    private WeakReference<Context> b;

    public AppsFlyerLib$CachedRequestSender(AppsFlyerLib lib, Context context) {
        a = lib;
        b = null;
        this.b = new WeakReference(context);
    }

    @Override
    public void run() {
        if (AppsFlyerLib.k) {
            return;
        } else {
            AppsFlyerLib.l = System.currentTimeMillis();
            if (this.b != null) {
                AppsFlyerLib.k = true;

                try {
                    String devKey = AppsFlyerLib.access$7200(this.a, "AppsFlyerKey");
                    synchronized (this.b) {
                        CacheManager cm = CacheManager.a();
                        Iterator iterator = cm.b((Context) this.b.get()).iterator();

                        while (iterator.hasNext()) {
                            RequestCacheData cacheData = (RequestCacheData) iterator.next();
                            AFLogger.c("resending request: " + cacheData.c());

                            // Each entry has its own try so one failed resend does not stop the
                            // remaining entries.
                            try {
                                String url = cacheData.c();
                                long now = System.currentTimeMillis();
                                // The stored time is parsed in base 10; cached at 1000000 ms and
                                // resent at 1045500 ms gives delta 45, appended as
                                // "&isCachedRequest=true&timeincache=45".
                                long requestTime = Long.parseLong((String) cacheData.d(), 10);
                                long delta = (now - requestTime) / 1000L;
                                // SendToServerRunnable checks for this marker and does not cache a
                                // failing resend again.
                                url = url + "&isCachedRequest=true&timeincache=" + Long.toString(delta);
                                AppsFlyerLib.access$6900(this.a, url, cacheData.b(), devKey, this.b, (String) cacheData.d(), false);
                            } catch (Exception e) {
                                AFLogger.a("Failed to resend cached request", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    AFLogger.a("failed to check cache. ", e);
                } finally {
                    AppsFlyerLib.k = false;
                }

                AppsFlyerLib.m.shutdown();
                AppsFlyerLib.m = null;
            }

        }
    }
}
