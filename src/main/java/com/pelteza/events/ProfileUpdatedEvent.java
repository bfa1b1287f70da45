/*
 * Marker event with no data; receipt itself is the notification.
 */
package com.pelteza.events;

public class ProfileUpdatedEvent {
}
