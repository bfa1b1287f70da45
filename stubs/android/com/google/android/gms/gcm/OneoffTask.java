// Stand-in for Google Play services gcm's com.google.android.gms.gcm.OneoffTask (not served by any
// registry): a task to run once inside an execution window. Only the builder members the app calls,
// under the names it calls them.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart;
    private final long windowEnd;
    private final int requiredNetwork;
    private final boolean flagA;
    private final boolean flagB;

    OneoffTask(Builder builder) {
        super(builder.service, builder.tag);
        this.windowStart = builder.windowStart;
        this.windowEnd = builder.windowEnd;
        this.requiredNetwork = builder.requiredNetwork;
        this.flagA = builder.flagA;
        this.flagB = builder.flagB;
    }

    public static class Builder {
        Class<? extends GcmTaskService> service;
        String tag;
        long windowStart;
        long windowEnd;
        int requiredNetwork;
        boolean flagA;
        boolean flagB;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Earliest and latest start, in seconds from now. */
        public Builder setExecutionWindow(long start, long end) {
            this.windowStart = start;
            this.windowEnd = end;
            return this;
        }

        public Builder setRequiredNetwork(int network) {
            this.requiredNetwork = network;
            return this;
        }

        /** A boolean task setting (the app passes false); kept with the task. */
        public Builder a(boolean value) {
            this.flagA = value;
            return this;
        }

        /** A boolean task setting (the app passes false); kept with the task. */
        public Builder b(boolean value) {
            this.flagB = value;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
