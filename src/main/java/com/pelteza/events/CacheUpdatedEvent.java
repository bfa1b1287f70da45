/*
 * Carries a single item count, fixed at construction, for cache-update notifications.
 */
package com.pelteza.events;

public class CacheUpdatedEvent {
    public int count;

    public CacheUpdatedEvent(int count) {
        this.count = count;
    }
}
