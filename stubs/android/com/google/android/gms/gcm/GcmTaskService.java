// Stand-in for Google Play services gcm's com.google.android.gms.gcm.GcmTaskService (not served by
// any registry): the service base class whose onRunTask runs a scheduled task. As in the library,
// the service started with SERVICE_ACTION_EXECUTE_TASK and the task's tag runs it (on the calling
// thread here); GcmNetworkManager starts it so when asked to run the scheduled tasks.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";

    public abstract int onRunTask(TaskParams params);

    /** Called when scheduled tasks were lost and must be scheduled again. */
    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            onRunTask(new TaskParams(intent.getStringExtra("tag")));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
