/*
 * Empty marker event; nothing is passed beyond the event type.
 */
package com.pelteza.events;

public class ProfileProfessionsUpdatedEvent {
}
