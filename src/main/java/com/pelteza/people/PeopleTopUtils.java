/*
 * Chooses up to eight people for a top list from cloud results in five passes, each filling the
 * remaining slots in input order with a lower-priority group. Phone-book contacts come first,
 * those with a profile image crc or a readable phone-book photo ahead of those without. Then come
 * people outside the phone book who have friendOf set, ranked by contact name and image, contact
 * name only, or neither; those with an image but no contact name, or with no friendOf, are never
 * chosen.
 */
package com.pelteza.people;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.models.CloudPeopleItem;

import java.util.ArrayList;
import java.util.List;

public class PeopleTopUtils {

    public static List<CloudPeopleItem> selectTopPeople(Context context, List<CloudPeopleItem> cloudPeople) {
        List<CloudPeopleItem> people = new ArrayList<>();

        for (CloudPeopleItem item : cloudPeople) {
            // The size check stops the list at eight; each later pass repeats it.
            if (item.foundInContacts && people.size() < 8) {
                if (!TextUtils.isEmpty(item.profileImageCrc32)) {
                    people.add(item);
                } else {
                    // Without a crc, the phone-book photo is decoded to test whether one exists; a
                    // null bitmap means none.
                    Uri imageUri = PhoneResolver.getPhotoUriByPhone(item.contact);
                    Bitmap bitmap = Utils.decodeSampledUri(context, imageUri, 200);
                    if (bitmap != null) {
                        people.add(item);
                    }
                }
            }
        }

        // Takes the phone-book contacts the first pass rejected, those with neither crc nor
        // decodable photo, so the photo is decoded again for each of them.
        if (people.size() < 8) {
            for (CloudPeopleItem item : cloudPeople) {
                if (item.foundInContacts && people.size() < 8) {
                    Uri imageUri = PhoneResolver.getPhotoUriByPhone(item.contact);
                    Bitmap bitmap = Utils.decodeSampledUri(context, imageUri, 200);
                    if (bitmap == null && TextUtils.isEmpty(item.profileImageCrc32)) {
                        people.add(item);
                    }
                }
            }
        }

        // The remaining passes cover people not in the phone book with a friendOf value; their
        // three conditions do not overlap, so no one is added twice.
        if (people.size() < 8) {
            for (CloudPeopleItem item : cloudPeople) {
                final boolean hasFriendOf = !TextUtils.isEmpty(item.friendOf);
                final boolean hasContactName = !TextUtils.isEmpty(item.contactName);
                final boolean hasImage = !TextUtils.isEmpty(item.profileImageCrc32);
                // not in contacts, but has contact name and image
                if (!item.foundInContacts && hasFriendOf && hasContactName && hasImage && people.size() < 8) {
                    people.add(item);
                }
            }
        }

        if (people.size() < 8) {
            for (CloudPeopleItem item : cloudPeople) {
                final boolean hasFriendOf = !TextUtils.isEmpty(item.friendOf);
                final boolean hasContactName = !TextUtils.isEmpty(item.contactName);
                final boolean hasImage = !TextUtils.isEmpty(item.profileImageCrc32);
                // not in contacts, but has contact name
                if (!item.foundInContacts && hasFriendOf && !hasImage && hasContactName && people.size() < 8) {
                    people.add(item);
                }
            }
        }

        if (people.size() < 8) {
            for (CloudPeopleItem item : cloudPeople) {
                final boolean hasFriendOf = !TextUtils.isEmpty(item.friendOf);
                final boolean hasContactName = !TextUtils.isEmpty(item.contactName);
                final boolean hasImage = !TextUtils.isEmpty(item.profileImageCrc32);
                if (!item.foundInContacts && hasFriendOf && !hasImage && !hasContactName && people.size() < 8) {
                    people.add(item);
                }
            }
        }

        // The list may hold fewer than eight people, or none.
        return people;
    }
}
