// Stand-in for Google Play services gcm's com.google.android.gms.gcm.PeriodicTask (not served by
// any registry): a task repeated every period seconds. Only the builder members the app calls,
// under the names it calls them.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;

    PeriodicTask(Builder builder) {
        super(builder.service, builder.tag);
        this.period = builder.period;
    }

    public static class Builder {
        Class<? extends GcmTaskService> service;
        String tag;
        long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** The period in seconds. */
        public Builder a(long seconds) {
            this.period = seconds;
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
