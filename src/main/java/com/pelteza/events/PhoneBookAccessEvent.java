/*
 * Empty signal type; subscribers distinguish it solely by its class.
 */
package com.pelteza.events;

public class PhoneBookAccessEvent {
}
