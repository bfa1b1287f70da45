/*
 * Empty marker event; posting an instance is the whole signal, with no payload.
 */
package com.pelteza.events;

public class ContactNamesChangedEvent {
    public ContactNamesChangedEvent() {
    }
}
