/*
 * Copies the contact fields of a request at construction, so subscribers read the values as they
 * were then even if the request's fields are reassigned later. Only read-only getters expose them.
 */
package com.pelteza.events;

import com.pelteza.models.DetailsRequest;

public class ContactSentEvent {
    private String contactNumber;
    private String contactName;
    private int showAfter;
    private long timestamp;
    private String contactMessage;
    private long connId;
    private boolean active;

    public ContactSentEvent(DetailsRequest request) {
        contactNumber = request.contactNumber;
        contactName = request.contactName;
        showAfter = request.showContactAfter;
        timestamp = request.tsContact;
        contactMessage = request.contactMsg;
        // Reads through request.userInfo, so constructing from a request whose userInfo is null
        // throws a NullPointerException.
        active = request.userInfo.isActive();
        connId = request.connId;
    }

    public int getShowAfter() {
        return showAfter;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContactMessage() {
        return contactMessage;
    }

    public boolean isActive() {
        return active;
    }

    public long getConnId() {
        return connId;
    }
}
