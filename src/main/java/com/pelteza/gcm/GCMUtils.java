/*
 * Static helpers for push registration: starting the registration service directly, running an
 * instance-ID call on a background thread, and scheduling a one-off task that runs
 * GCMRetryService.
 */
package com.pelteza.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.iid.InstanceID;

public class GCMUtils {
    public static void startRegistration(Context context) {

        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);

    }

    /**
     * Same effect as startRegistration.
     */
    public static void register(Context context) {
        startRegistration(context);
    }


    public static void registerAsync(final Context context) {
        // AsyncTask moves the instance-ID call off the calling thread; the result value 1 is fixed
        // and errors are only printed.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    InstanceID.getInstance(context).b();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        }.execute();
    }

    public static void scheduleRetryAlarm(Context context, int interval) {
        Log.v("GCMUtils", "Creating new alarm task for GCM");
        try {
            // The execution window runs from 0 to interval seconds, so the task may start at once
            // or at most interval seconds later; with the default 900 that is within fifteen
            // minutes.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(GCMRetryService.class)
                    .setExecutionWindow(0, interval)
                    .setTag("GCM_REGISTER_RETRY")
                    .b(false)
                    .setRequiredNetwork(0)
                    .a(false)
                    .build();

            GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
            gcmNetworkManager.schedule(task);

        } catch (Exception e) {
            // Scheduling failures are printed and swallowed, so in that case no retry is queued.
            e.printStackTrace();
        }
    }
}
