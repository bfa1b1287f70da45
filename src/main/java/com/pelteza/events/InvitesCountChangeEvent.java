/*
 * Immutable holder for a single int count, exposed through one getter.
 */
package com.pelteza.events;

public class InvitesCountChangeEvent {
    private int count;

    public InvitesCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
