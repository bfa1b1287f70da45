/*
 * Holds a sort order and a label in private fields set once at construction.
 */
package com.pelteza.events;

public class NetworkProfessionsSavedEvent {
    private int sortOrder;
    private String label;

    public NetworkProfessionsSavedEvent(int sortOrder, String label) {
        this.sortOrder = sortOrder;
        this.label = label;
    }
}
