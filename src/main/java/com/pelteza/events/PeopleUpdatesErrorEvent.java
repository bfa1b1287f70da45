/*
 * Field-less marker event; posting it is the entire message.
 */
package com.pelteza.events;

public class PeopleUpdatesErrorEvent {
}
