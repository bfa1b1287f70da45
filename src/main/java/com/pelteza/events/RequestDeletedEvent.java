/*
 * Public request id and silent flag, zero and false until assigned.
 */
package com.pelteza.events;

public class RequestDeletedEvent {
    public long requestId;
    public boolean silent;
}
