// Stand-in for Google Play services gcm's com.google.android.gms.gcm.GcmNetworkManager (not served
// by any registry): it only remembers the tasks scheduled with it, in memory; it never runs them.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private static GcmNetworkManager instance;

    private final List<Task> tasks = new ArrayList<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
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
}
