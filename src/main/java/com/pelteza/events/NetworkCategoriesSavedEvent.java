/*
 * Empty marker event with no fields; the posted type alone carries meaning.
 */
package com.pelteza.events;

public class NetworkCategoriesSavedEvent {
}
