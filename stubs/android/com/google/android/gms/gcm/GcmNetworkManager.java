// Stand-in for Google Play services gcm's com.google.android.gms.gcm.GcmNetworkManager (not served
// by any registry): it remembers the tasks scheduled with it, in memory, and runs them only when
// asked (runScheduledTasks, not a library member: the host has no Play services to do it).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private static GcmNetworkManager instance;

    /** The application whose tasks these are: a new one (a new process) starts with none. */
    private final Context app;
    private final List<Task> tasks = new ArrayList<>();

    private GcmNetworkManager(Context app) {
        this.app = app;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Remembers the task; a task with the same service and tag replaces the earlier one. */
    public synchronized void schedule(Task task) {
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            if (t.getService() == task.getService()
                    && (t.getTag() == null ? task.getTag() == null : t.getTag().equals(task.getTag()))) {
                it.remove();
            }
        }
        tasks.add(task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            if (it.next().getService() == service) {
                it.remove();
            }
        }
    }

    /**
     * Runs the tasks scheduled so far, as Play services do when they are due: each task's service is
     * started with the task's tag (GcmTaskService then calls onRunTask); a one-off task is done
     * after it, a periodic one stays scheduled. Returns how many were started.
     */
    public synchronized int runScheduledTasks(Context context) {
        int started = tasks.size();
        for (Task task : new ArrayList<>(tasks)) {
            context.startService(new Intent(context, task.getService())
                    .setAction(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).putExtra("tag", task.getTag()));
            if (task instanceof OneoffTask) {
                tasks.remove(task);
            }
        }
        return started;
    }
}
