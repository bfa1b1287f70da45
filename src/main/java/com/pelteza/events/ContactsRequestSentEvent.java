/*
 * Payload-free marker event; subscribers react only to its type being posted.
 */
package com.pelteza.events;

public class ContactsRequestSentEvent {
    public ContactsRequestSentEvent() {
    }
}
