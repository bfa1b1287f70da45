/*
 * Records at construction whether the loaded page is the first one.
 */
package com.pelteza.events;

public class RequestsPageLoadedEvent {
    private boolean firstPage;

    public RequestsPageLoadedEvent(boolean firstPage) {
        this.firstPage = firstPage;
    }

}
