// Stand-in for Google Play services gcm's com.google.android.gms.gcm.Task (not served by any
// registry): a unit of work for a GcmTaskService, identified by its service class and tag.
package com.google.android.gms.gcm;

public abstract class Task {
    private final Class<? extends GcmTaskService> service;
    private final String tag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    Class<? extends GcmTaskService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }
}
