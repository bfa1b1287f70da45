package com.pelteza.events;

/**
 * Posted when a chat message arrives by push for a request whose chat is not open; the request
 * lists update the request's last message.
 */
public class NewChatMessageEvent {
    public long requestId;
    public String message;
    public long timestamp;
    public boolean inbox;

    public NewChatMessageEvent(long requestId, String message, long timestamp, boolean inbox) {
        this.requestId = requestId;
        this.message = message;
        this.timestamp = timestamp;
        this.inbox = inbox;
    }
}
