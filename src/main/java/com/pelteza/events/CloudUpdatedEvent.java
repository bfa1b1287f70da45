/*
 * Carries one page of results: a map from long keys to integers, the total, the page offset and
 * whether more pages follow.
 */
package com.pelteza.events;

import android.support.v4.util.LongSparseArray;

public class CloudUpdatedEvent {
    public LongSparseArray<Integer> items;
    public boolean hasMore;
    public int total, offset;

    /**
     * The no-argument form leaves items null, both numbers zero and hasMore false.
     */
    public CloudUpdatedEvent() {
    }

    public CloudUpdatedEvent(LongSparseArray<Integer> items, int total, int offset, boolean hasMore) {
        this.items = items;
        this.total = total;
        this.offset = offset;
        this.hasMore = hasMore;
    }
}
