/*
 * Holds one image Uri, passed at construction, in a private field.
 */
package com.pelteza.events;

import android.net.Uri;

public class UserAvatarSetEvent {
    private Uri avatarUri;

    public UserAvatarSetEvent(Uri uri) {
        this.avatarUri = uri;
    }
}
