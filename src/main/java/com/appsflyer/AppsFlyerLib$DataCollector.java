/*
 * Runs AppsFlyerLib.b once on a background executor with the stored context and the five values
 * and flag given to the constructor, then shuts that executor down.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

class AppsFlyerLib$DataCollector implements Runnable {
    final AppsFlyerLib a;
    private WeakReference<Context> b;
    private String c;
    private String d;
    private String e;
    private String f;
    private boolean h;
    private ExecutorService g;

    AppsFlyerLib$DataCollector(AppsFlyerLib lib, WeakReference contextRef, String devKey, String appId, String channel, String referrer, boolean collectAll, ExecutorService executor) {
        a = lib;
        this.b = contextRef;
        this.c = devKey;
        this.d = appId;
        this.e = channel;
        this.f = referrer;
        this.h = collectAll;
        this.g = executor;
    }

    @Override
    public void run() {
        // The context is read from the weak reference at run time and is passed as-is, null if
        // already collected.
        this.a.b((Context) this.b.get(), this.c, this.d, this.e, this.f, this.h);
        // If b throws, this line is skipped and the executor is not shut down.
        this.g.shutdown();
    }
}
