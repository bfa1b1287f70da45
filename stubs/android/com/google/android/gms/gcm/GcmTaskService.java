// Stand-in for Google Play services gcm's com.google.android.gms.gcm.GcmTaskService (not served by
// any registry): the service base class whose onRunTask runs a scheduled task. Nothing here runs
// tasks by itself; whoever runs one (a test) calls onRunTask.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    /** Called when scheduled tasks were lost and must be scheduled again. */
    public void onInitializeTasks() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
