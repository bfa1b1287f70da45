/*
 * Collects where a user's avatar can be loaded from: remote small and large photo URIs and a local
 * device-contact photo URI, together with a checksum string and an avatar flag. The main
 * constructor fills the remote URIs only when a checksum is given. It looks up a local contact
 * photo only when the user was found in the device contacts. update refreshes these values later,
 * and save writes all seven of them into a prepared statement supplied by the caller.
 * shouldDisplayLocal combines the avatar flag and the local URI to choose the photo source.
 */
package com.pelteza.models;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelteza.app.PhoneResolver;
import com.pelteza.data.DataBaseManager;

import java.io.IOException;
import java.io.InputStream;

public class UserAvatarInfo {

    private long userId;
    private Uri largePhotoUri, smallPhotoUri, localPhotoUri;
    private boolean hasPhoto, isAvatar;
    private String currentCrc32;

    public UserAvatarInfo() {

    }

    /**
     * Passes the fields of a CloudPeopleItem to the main constructor, and the avatar flag comes
     * from its isAvatar method.
     */
    public UserAvatarInfo(Context context, CloudPeopleItem cloudPeopleItem, String smallAvatarUrl, String largeAvatarUrl) {
        this(
                context,
                cloudPeopleItem.contactId,
                cloudPeopleItem.foundInContacts,
                cloudPeopleItem.contact,
                cloudPeopleItem.profileImageCrc32,
                smallAvatarUrl,
                largeAvatarUrl,
                cloudPeopleItem.isAvatar()
        );
    }

    /**
     * Does the same mapping for a UserInfo, whose isAvatar method turns a missing flag into false.
     */
    public UserAvatarInfo(Context context, UserInfo cloudPeopleItem, String smallAvatarUrl, String largeAvatarUrl) {
        this(
                context,
                cloudPeopleItem.contactId,
                cloudPeopleItem.foundInContacts,
                cloudPeopleItem.contact,
                cloudPeopleItem.profileImageCrc32,
                smallAvatarUrl,
                largeAvatarUrl,
                cloudPeopleItem.isAvatar()
        );
    }

    /**
     * A non-null checksum is taken to mean that remote photos exist: hasPhoto becomes true and
     * both URL strings are parsed. Without one, the remote URIs stay null. When foundInContacts is
     * true, the contact string is resolved to a device contact id and that contact's photo stream
     * is opened only to check that a photo exists. The stream is then closed, and the contact URI
     * is kept as the local photo.
     */
    public UserAvatarInfo(Context context, long userId, boolean foundInContacts, String contact, String currentCrc32, String smallPhoto, String largePhoto, boolean isAvatar) {

        this.userId = userId;
        this.isAvatar = isAvatar;
        if (currentCrc32 != null) {
            this.currentCrc32 = currentCrc32;
            hasPhoto = true;
            largePhotoUri = Uri.parse(largePhoto);
            smallPhotoUri = Uri.parse(smallPhoto);
        }

        if (foundInContacts) {
            try {
                long contactId = PhoneResolver.findContactId(DataBaseManager.getInstance().getDatabase(), contact);
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                // The final true asks the contacts provider for the high-resolution photo when one
                // is available.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
                if (inputStream != null) {
                    localPhotoUri = contactUri;
                    inputStream.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Replaces the checksum, both remote URIs and the avatar flag, and leaves hasPhoto unchanged.
     * A null contact clears the local photo. Any other contact is resolved again through
     * setUpLocalPhoto.
     */
    public void update(Context context, String contact, String currentCrc32, String smallPhoto, String largePhoto, boolean isAvatar) {
        this.currentCrc32 = currentCrc32;
        largePhotoUri = Uri.parse(largePhoto);
        smallPhotoUri = Uri.parse(smallPhoto);
        if (contact != null) setUpLocalPhoto(context, contact);
        else localPhotoUri = null;
        this.isAvatar = isAvatar;
    }

    /**
     * Sets localPhotoUri to the contact URI only when the contact resolves to an id other than -1
     * and the contacts provider returns a photo stream. In both other cases the local photo is
     * cleared. An IOException from closing the stream is printed, and the URI already set is kept.
     */
    private void setUpLocalPhoto(Context context, String contact) {
        try {
            long contactId = PhoneResolver.findContactId(DataBaseManager.getInstance().getDatabase(), contact);
            if (contactId == -1) {
                localPhotoUri = null;
            } else {
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(), contactUri, true
                );
                if (inputStream != null) {
                    setLocalPhotoUri(contactUri);
                    inputStream.close();
                } else {
                    localPhotoUri = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getUserId() {
        return userId;
    }

    public String getCurrentCrc32() {
        return currentCrc32;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    /**
     * True only when the user uses an avatar and a device contact photo was found. For example,
     * isAvatar true with a null local URI gives false.
     */
    public boolean shouldDisplayLocal() {
        return isAvatar && localPhotoUri != null;
    }

    public boolean hasLocalPhoto() {
        return localPhotoUri != null;
    }

    public boolean hasLargePhoto() {
        return largePhotoUri != null;
    }

    public boolean hasSmallPhoto() {
        return smallPhotoUri != null;
    }

    public Uri getLargePhotoUri() {
        return largePhotoUri;
    }

    public Uri getSmallPhotoUri() {
        return smallPhotoUri;
    }

    public Uri getLocalPhotoUri() {
        return localPhotoUri;
    }

    public void setCurrentCrc32(String currentCrc32) {
        this.currentCrc32 = currentCrc32;
    }

    public void setLocalPhotoUri(Uri localPhotoUri) {
        this.localPhotoUri = localPhotoUri;
    }

    public void setSmallPhotoUri(Uri smallPhotoUri) {
        this.smallPhotoUri = smallPhotoUri;
    }

    public void setLargePhotoUri(Uri largePhotoUri) {
        this.largePhotoUri = largePhotoUri;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setIsAvatar(boolean isAvatar) {
        this.isAvatar = isAvatar;
    }

    /**
     * Binds parameters 1 to 7 in the order user id, large photo, small photo, local photo,
     * hasPhoto, checksum, avatar flag. Booleans are stored as 1 or 0, and a missing URI or
     * checksum is stored as SQL NULL. Returns true for a positive row id and false on any
     * exception.
     */
    public boolean save(SQLiteStatement sqLiteStatement) {

        try {
            sqLiteStatement.clearBindings();

            //0 USER_ID
            sqLiteStatement.bindLong(1, userId);
            //1 LARGE_PHOTO
            if (largePhotoUri == null) {
                sqLiteStatement.bindNull(2);
            } else {
                sqLiteStatement.bindString(2, largePhotoUri.toString());
            }
            //2 SMALL_PHOTO
            if (smallPhotoUri == null) {
                sqLiteStatement.bindNull(3);
            } else {
                sqLiteStatement.bindString(3, smallPhotoUri.toString());
            }
            //3 LOCAL_PHOTO
            if (localPhotoUri == null) {
                sqLiteStatement.bindNull(4);
            } else {
                sqLiteStatement.bindString(4, localPhotoUri.toString());
            }
            //4 HAS_PHOTO
            sqLiteStatement.bindLong(5, hasPhoto ? 1 : 0);

            //5 CRC
            if (currentCrc32 == null) {
                sqLiteStatement.bindNull(6);
            } else {
                sqLiteStatement.bindString(6, currentCrc32);
            }
            //6 IS_AVATAR
            sqLiteStatement.bindLong(7, isAvatar ? 1 : 0);

            return sqLiteStatement.executeInsert() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        return "userId : " + userId + "\n" +
                "largePhotoUri : " + largePhotoUri + "\n" +
                "smallPhotoUri : " + smallPhotoUri + "\n" +
                "localPhotoUri : " +localPhotoUri + "\n" +
                "hasPhoto : " + hasPhoto + "\n" +
                "currentCrc32 : "+currentCrc32;
    }
}
