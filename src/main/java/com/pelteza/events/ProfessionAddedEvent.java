/*
 * Marker class without fields; its class identity is the signal.
 */
package com.pelteza.events;

public class ProfessionAddedEvent {
}
