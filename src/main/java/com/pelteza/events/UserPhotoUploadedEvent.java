/*
 * Holds one profile update response, passed at construction, in a private field.
 */
package com.pelteza.events;

import com.pelteza.api.response.UpdateProfileResponse;

public class UserPhotoUploadedEvent {
    private UpdateProfileResponse response;

    public UserPhotoUploadedEvent(UpdateProfileResponse response) {
        this.response = response;
    }
}
