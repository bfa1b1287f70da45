/*
 * Interprets a network type code and a roaming code through boolean queries.
 */
package com.pelteza.events;

public class ConnectionTypeChangedEvent {
    private int networkType;
    private int roamingState;

    public ConnectionTypeChangedEvent(int networkType, int roamingState) {
        this.networkType = networkType;

        this.roamingState = roamingState;
    }

    public boolean isWifi() {
        return networkType == 1;
    }

    /**
     * Types 1 and 2 count as connected and only type 1 counts for isWifi, so any other code reads
     * as not connected.
     */
    public boolean isConnected() {
        return networkType == 1 || networkType == 2;
    }

    public boolean isRoaming() {
        return roamingState == 1;
    }

    /**
     * Needs roaming code 0 exactly; a code other than 0 or 1 is neither roaming nor not-roaming
     * here.
     */
    public boolean isConnectedNotRoaming() {
        return roamingState == 0 && isConnected();
    }
}
