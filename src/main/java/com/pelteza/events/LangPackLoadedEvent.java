/*
 * Carries one public locale string, set at construction, for subscribers to read.
 */
package com.pelteza.events;

public class LangPackLoadedEvent {
    public String locale;

    public LangPackLoadedEvent(String locale) {
        this.locale = locale;
    }
}
