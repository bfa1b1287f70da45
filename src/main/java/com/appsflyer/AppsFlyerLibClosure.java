/*
 * Listener for the app moving between foreground and background that records each transition time
 * in static fields of AppsFlyerLib.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

class AppsFlyerLibClosure implements Foreground.Listener {
    final AppsFlyerLib a;

    AppsFlyerLibClosure(AppsFlyerLib lib) {
        a = lib;
    }

    @Override
    public void a(Activity activity) {
        AFLogger.c("onBecameForeground");
        // The foreground time goes into AppsFlyerLib.n before b is called with the activity.
        AppsFlyerLib.n = System.currentTimeMillis();
        a.b(activity, null, null);
    }

    @Override
    public void a(WeakReference<Activity> ref) {
        AFLogger.c("onBecameBackground");
        AppsFlyerLib.o = System.currentTimeMillis();
        AFLogger.c("callStatsBackground background call");
        // Uses the application context of the activity that went to the background.
        final WeakReference<Context> weakReference = new WeakReference(((Activity) ref.get()).getApplicationContext());
        AppsFlyerLib.access$7000(a, weakReference);
        RemoteDebuggingManager manager = RemoteDebuggingManager.a();
        // When g() is true, c(), then a(package name, package manager) if the context is still
        // alive, then d() run in that order; otherwise only the off status is logged.
        if (manager.g()) {
            manager.c();
            if (weakReference.get() != null) {
                manager.a(((Context) weakReference.get()).getPackageName(), ((Context) weakReference.get()).getPackageManager());
            }
            manager.d();
            return;
        }
        AFLogger.b("RD status is OFF");
    }
}
