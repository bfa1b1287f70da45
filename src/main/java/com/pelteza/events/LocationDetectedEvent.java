package com.pelteza.events;

/**
 * Notifies that user location is known
 */
public class LocationDetectedEvent {
}
