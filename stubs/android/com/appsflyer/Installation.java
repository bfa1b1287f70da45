// Stand-in for the AppsFlyer SDK's com.appsflyer.Installation (not served by any registry): an id for
// this installation, made once and kept in the "appsflyer-data" SharedPreferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.UUID;

class Installation {

    static synchronized String a(WeakReference<Context> contextRef) {
        SharedPreferences prefs = contextRef.get().getSharedPreferences("appsflyer-data", 0);
        String id = prefs.getString("AF_INSTALLATION", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("AF_INSTALLATION", id).apply();
        }
        return id;
    }
}
