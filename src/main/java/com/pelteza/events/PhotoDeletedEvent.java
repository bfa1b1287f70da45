/*
 * Stateless marker event with an explicit no-argument constructor and no payload.
 */
package com.pelteza.events;

public class PhotoDeletedEvent {
    public PhotoDeletedEvent() {
    }
}
