/*
 * Carries one user id, set at construction and read through getUserId.
 */
package com.pelteza.events;

public class UnblockUserEvent {
    private long userId;

    public UnblockUserEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
