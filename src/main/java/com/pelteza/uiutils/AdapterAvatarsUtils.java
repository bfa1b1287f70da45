/*
 * Picks which of two avatar views shows for a request: the drawee photo view, fed a local photo
 * URI or a small remote one, or the circular image built from contact info. The branches run in
 * priority order, with local display first, and each one sets both views' visibility so that
 * exactly one is shown.
 */
package com.pelteza.uiutils;

import android.view.View;

import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.RoundedImage;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserAvatarInfo;
import com.facebook.drawee.view.SimpleDraweeView;

public class AdapterAvatarsUtils {
    public static void bindAvatar(CheckMateApp app, DetailsRequest details, SimpleDraweeView photo, RoundedImage circular) {
        UserAvatarInfo info = app.loadAvatarInfo(details);
        if (info.shouldDisplayLocal()) {
            photo.setVisibility(View.VISIBLE);
            photo.setImageURI(info.getLocalPhotoUri());
            circular.setVisibility(View.GONE);
        }
        else if (info.hasPhoto()) {
            photo.setVisibility(View.VISIBLE);
            circular.setVisibility(View.GONE);
            photo.getHierarchy().reset();
            photo.setImageURI(info.getSmallPhotoUri());
        }
        else if (info.hasLocalPhoto()) {
            photo.setVisibility(View.VISIBLE);
            circular.setVisibility(View.GONE);
            photo.getHierarchy().reset();
            photo.setImageURI(info.getLocalPhotoUri());
        }
        else if (details.hasContact()) {
            circular.setInfo(app.getCircleImageInfo(details));
            circular.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the photo view's layout space while the circle
            // shows.
            photo.setVisibility(View.INVISIBLE);
        }
        else {
            // With no photo and no contact, the photo view stays visible but gets no new URI in
            // this call.
            circular.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            photo.getHierarchy().reset();
        }
    }
}
