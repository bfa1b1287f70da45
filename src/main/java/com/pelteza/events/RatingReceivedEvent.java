/*
 * Built from a push message, yet instances hold no state of their own.
 */
package com.pelteza.events;

import com.pelteza.models.PushMessage;

public class RatingReceivedEvent {
    public RatingReceivedEvent(PushMessage message) {
    }
}
