/*
 * Marker event without fields; only its type matters to subscribers.
 */
package com.pelteza.events;

public class NoPhoneBookPermissionEvent {
}
