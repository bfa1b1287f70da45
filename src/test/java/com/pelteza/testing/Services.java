package com.pelteza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelteza.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * What the device does for the app's services, which the test host leaves undone: runs the services
 * the app started, and hands the pushes the stub server queued for the app's GCM token to the app's
 * GcmListenerService, as GCM would. Used by the start and by tests.
 */
public final class Services {
    private Services() {
    }

    /** Runs each service the app started so far (an IntentService's work on this thread); returns how many. */
    @SuppressWarnings("unchecked")
    public static int runStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
        return count;
    }

    /** Delivers the pushes queued for the app's GCM token to the app's listener service; returns how many. */
    public static int deliverPushes(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("gcm_token", null);
        if (token == null) {
            return 0;
        }
        List<String> pushes = server.takePushes(token);
        for (String data : pushes) {
            app.startService(new Intent().setClassName(app, listener(app))
                    .putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("data", data));
        }
        runStarted();
        return pushes.size();
    }

    /** The service of the manifest that receives pushes. */
    private static String listener(Application app) throws Exception {
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (GcmListenerService.class.isAssignableFrom(Class.forName(service.name))) {
                return service.name;
            }
        }
        throw new AssertionError("no GcmListenerService in the manifest");
    }
}
