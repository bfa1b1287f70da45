/*
 * Implements those tasks by reading the ping interval from app settings once at construction. It
 * then schedules a periodic GCM task that runs PingService under the tag PING_TASK, and hands
 * expired-push cleanup to a background RemoveExpiredPushTask.
 */
package com.pelteza.background;

import android.content.Context;
import android.util.Log;

import com.pelteza.app.CheckMateApp;
import com.pelteza.ping.PingService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

public class BaseBackgroundTaskImpl implements BackgroundTasks {
    private int pingIntervalSeconds;

    public BaseBackgroundTaskImpl(CheckMateApp app) {
        // Falls back to 21600 seconds (6 hours) when the setting is absent.
        this.pingIntervalSeconds = app.getSettings().getIntOrDefault("updatePingInterval", 21600);
    }

    @Override
    public void scheduleDailyPing(Context context, boolean force) {
        try {
            Log.e("BaseBackgroundTaskImpl", "Setting daily ping with interval: " + pingIntervalSeconds + " seconds");
            GcmNetworkManager gcmTaskManager = GcmNetworkManager.getInstance(context);
            // Cancelling first keeps repeated calls from stacking several periodic ping tasks.
            gcmTaskManager.cancelAllTasks(PingService.class);
            Task task = new PeriodicTask.Builder()
                    .setService(PingService.class)
                    .setTag("PING_TASK")
                    .a(pingIntervalSeconds)
                    .build();
            gcmTaskManager.schedule(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeExpiredPushes(Context context) {
        new RemoveExpiredPushTask(context).execute();
    }
}
