/*
 * Builds the display data for one slide from a CloudPeopleItem. It records whether a profile image
 * URL exists, whether the person has a local contact photo, and which name, subtitle and
 * description to show. Names are chosen in priority order: a name found through PhoneResolver,
 * then the item's contactName, then a generic localized label. PhotoViewsAdapter reads these
 * public fields to decide which image view to fill.
 */
package com.pelteza.controls.photosview;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.data.DataBaseManager;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;

import java.io.InputStream;

public class SlideInfo {
    public String description;
    public String contact;
    public String photoUrl;
    public String displayName;
    public String subtitle;
    public int index;
    public Uri contactPhotoUri;
    public boolean hasContactPhoto;
    public boolean hasProfileImage;
    public boolean hasContactName;
    public boolean avatar;

    public SlideInfo(Context context, CloudPeopleItem photo, int index) {
        this.index = index;
        avatar = photo.isAvatar();
        // A non-null CRC alone marks a profile image, and the URL is built from contactId and that
        // value.
        hasProfileImage = photo.profileImageCrc32 != null;
        hasContactName = !TextUtils.isEmpty(photo.contactName);
        if(hasProfileImage){
            photoUrl = CheckMateApp.getInstance().getAvatarFullUrl(photo.contactId, photo.profileImageCrc32);
        }

        // Only items found in contacts get a photo lookup; in the other branches contactPhotoUri
        // stays null and hasContactPhoto stays false.
        if(photo.foundInContacts){
            contactPhotoUri = findContactPhotoUri(context, photo.contact);
            hasContactPhoto = contactPhotoUri != null;
            contact = photo.contact;

            // For a known contact the looked-up name wins. For example, with no lookup match and
            // an empty contactName, the slide shows the generic label.
            String lookedUpName = PhoneResolver.lookupName(photo.contact);
            if(lookedUpName != null){
                displayName = lookedUpName;
            }
            else if(hasContactName){
                displayName = photo.contactName;
            }
            else{
                displayName = TX.getString(R.string.buddyee);
            }
        }
        else if (photo.friendOf != null){
            // If friendOf resolves to no name, displayName and subtitle both stay null.
            String lookedUpName = PhoneResolver.lookupName(photo.friendOf);
            if(lookedUpName != null){
                // With a contact name, that name becomes the title and the "friend of" text moves
                // to the subtitle.
                if(hasContactName){
                    displayName = photo.contactName;
                    subtitle = TX.getString(R.string.friend_of) + " " + lookedUpName;
                }
                else{
                    displayName = TX.getString(R.string.friend_of) + " " + lookedUpName;
                }
            }
        }
        else if(hasContactName){
            displayName = photo.contactName;
            subtitle = TX.getString(R.string.buddyee);
        }
        else{
            displayName = TX.getString(R.string.buddyee);
        }

        // Fills the format's placeholders with the connection count and city, then turns literal
        // backslash-n sequences from the string resource into real line breaks.
        description = String.format(TX.getString(R.string.connected_to_people_in), photo.connectionCount, photo.city)
                .replace("\\n","\n");
    }

    public static Uri findContactPhotoUri(Context context, String contactKey) {
        Uri contact = null;
        try {
            // A result of -1 means no contact matched the key, so no photo query is made and null
            // is returned.
            long contactId = PhoneResolver.findContactId(DataBaseManager.getInstance().getDatabase(), contactKey);
            if (contactId != -1) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                // Passing true asks for the high-resolution photo if there is one; the stream is
                // opened here only as a probe.
                InputStream pictureInput = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
                        contactUri, true);
                // Only report the contact if it actually has a photo.
                if (pictureInput != null) {
                    pictureInput.close();
                    contact = contactUri;
                }
            }
        } catch (SecurityException e) {
            // A missing contacts permission is logged and gives null, and any other failure is
            // printed and also gives null.
            Log.e("SlideInfo", "No permission reading contact photo!");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }
}
