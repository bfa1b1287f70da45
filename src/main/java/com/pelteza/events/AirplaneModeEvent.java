/*
 * Carries one boolean flag, set once at construction, for airplane-mode change notifications.
 */
package com.pelteza.events;

public class AirplaneModeEvent {
    public boolean enabled;
    public AirplaneModeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
