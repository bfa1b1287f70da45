/*
 * Another payload-free marker; subscribers match on the class alone.
 */
package com.pelteza.events;

public class ProfessionsUpdatedEvent {
}
