/*
 * Carries a changed flag and a count, both public and set at construction.
 */
package com.pelteza.events;

public class PeopleUpdatedEvent {
    public boolean changed;
    public int count;

    public PeopleUpdatedEvent(boolean changed, int count) {
        this.changed = changed;
        this.count = count;
    }
}
