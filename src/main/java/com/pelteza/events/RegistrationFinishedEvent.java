/*
 * Marker event without fields, posted purely to signal by its type.
 */
package com.pelteza.events;

public class RegistrationFinishedEvent {
}
