// Stand-in for the AppsFlyer SDK's com.appsflyer.Foreground (not served by any registry): only its
// Listener interface, which AppsFlyerLibClosure implements, is used.
package com.appsflyer;

import android.app.Activity;

import java.lang.ref.WeakReference;

class Foreground {

    interface Listener {
        /** The app came to the foreground with this activity. */
        void a(Activity activity);

        /** The app went to the background. */
        void a(WeakReference<Activity> activity);
    }
}
