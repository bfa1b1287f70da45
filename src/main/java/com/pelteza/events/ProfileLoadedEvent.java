/*
 * Carries one profile response object in a public field set at construction.
 */
package com.pelteza.events;

import com.pelteza.api.response.UpdateProfileResponse;

public class ProfileLoadedEvent {
    public UpdateProfileResponse profile;

    public ProfileLoadedEvent(UpdateProfileResponse profile) {
        this.profile = profile;
    }
}
