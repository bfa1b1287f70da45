/*
 * Event built from two lists of people, responders and viewers; the instance stores neither list.
 */
package com.pelteza.events;

import com.pelteza.models.CloudPerson;

import java.util.ArrayList;

public class UserDetailsLoadedEvent {
    public UserDetailsLoadedEvent(ArrayList<CloudPerson> responders, ArrayList<CloudPerson> viewers) {
    }
}
