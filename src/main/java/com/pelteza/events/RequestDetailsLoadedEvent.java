/*
 * Event built from loaded request details, a list of responders and a refresh flag; the instance
 * stores none of the three values.
 */
package com.pelteza.events;

import com.pelteza.models.DetailsRequest;
import com.pelteza.models.CloudPerson;

import java.util.ArrayList;

public class RequestDetailsLoadedEvent {
    public RequestDetailsLoadedEvent(DetailsRequest response, ArrayList<CloudPerson> responders, boolean refreshCity) {
    }
}
