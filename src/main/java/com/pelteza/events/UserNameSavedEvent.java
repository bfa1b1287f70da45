/*
 * Field-less marker event; its posting alone conveys the notification.
 */
package com.pelteza.events;

public class UserNameSavedEvent {
}
