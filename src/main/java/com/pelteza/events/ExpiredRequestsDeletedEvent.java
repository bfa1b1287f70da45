/*
 * Carries a list of long ids; the getter returns the same list reference, not a copy.
 */
package com.pelteza.events;

import java.util.List;

public class ExpiredRequestsDeletedEvent {
    private List<Long> ids;

    public ExpiredRequestsDeletedEvent(List<Long> ids) {
        this.ids = ids;
    }

    public List<Long> getIds() {
        return ids;
    }
}
