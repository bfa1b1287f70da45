/*
 * Describes a user as known to the app: contact, location, response statistics, photo checksum and
 * whether the user appears in the device contacts. getContentValues and fromCursor map the same
 * set of columns in both directions. Both store location under the column name city and booleans
 * as 1 or 0. getString serializes the whole object to JSON with Gson.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

public class UserInfo {

    public String contact, country, contactName, location, friendOf;

    public long contactId;
    public long friendContactId;

    public String profileImageCrc32;

    private int status;

    /**
     * This field is boxed and can be null. getNumber and getContentValues treat null like false.
     */
    public Boolean foundInContacts;
    private Boolean isAvatar;

    /**
     * Status codes. isActive checks only for USER_ACTIVE.
     */
    public static final int USER_ACTIVE = 0;
    public static final int USER_RESERVED = 5;
    public static final int USER_DELETED = 1;
    public static final int USER_SUSPENDED = 2;
    public static final int USER_INACTIVE = 3;
    public static final int USER_UNINSTALLED = 4;

    public double responseRate, responseTime;

    /**
     * Picks the number to use. It is the user's own contact when the user was found in the device
     * contacts, otherwise friendOf if that has at least two characters, otherwise null. For
     * example, foundInContacts null with friendOf "7" gives null.
     */
    public String getNumber() {
        if (Boolean.TRUE.equals(foundInContacts)) return contact;
        else if (!TextUtils.isEmpty(friendOf) && friendOf.length() > 1) return friendOf;
        else return null;
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("foundInContacts", Boolean.TRUE.equals(foundInContacts) ? 1 : 0);
        contentValues.put("contactId", contactId);
        contentValues.put("contact", contact);
        contentValues.put("country", country);
        contentValues.put("city", location);
        contentValues.put("contactName", contactName);
        contentValues.put("friendOf", friendOf);
        contentValues.put("friendContactId", friendContactId);
        contentValues.put("responseRate", responseRate);
        contentValues.put("responseTime", responseTime);
        contentValues.put("profileImageCrc32", profileImageCrc32);
        contentValues.put("isAvatar", isAvatar() ? 1 : 0);
        return contentValues;
    }

    /**
     * Fills every column-backed field except status. Any exception while reading is printed and
     * returns null, so callers must check the result.
     */
    public static UserInfo fromCursor(Cursor cursor) {
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.friendContactId = (cursor.getLong(cursor.getColumnIndex("friendContactId")));
            userInfo.foundInContacts = (cursor.getInt(cursor.getColumnIndex("foundInContacts")) == 1);
            userInfo.contact = (cursor.getString(cursor.getColumnIndex("contact")));
            userInfo.country = (cursor.getString(cursor.getColumnIndex("country")));
            userInfo.location = (cursor.getString(cursor.getColumnIndex("city")));
            userInfo.contactId = (cursor.getLong(cursor.getColumnIndex("contactId")));
            userInfo.friendOf = (cursor.getString(cursor.getColumnIndex("friendOf")));
            userInfo.responseRate = (cursor.getDouble(cursor.getColumnIndex("responseRate")));
            userInfo.profileImageCrc32 = (cursor.getString(cursor.getColumnIndex("profileImageCrc32")));
            userInfo.contactName = (cursor.getString(cursor.getColumnIndex("contactName")));
            userInfo.responseTime = (cursor.getDouble(cursor.getColumnIndex("responseTime")));
            userInfo.isAvatar = (cursor.getInt(cursor.getColumnIndex("isAvatar")) == 1);

            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * A null flag is replaced with false and stored, so later calls and getContentValues see a
     * definite value.
     */
    public boolean isAvatar(){
        if(isAvatar == null) isAvatar = false;
        return isAvatar;
    }

    /**
     * Compares status with USER_ACTIVE, which is 0.
     */
    public boolean isActive() {
        return status == USER_ACTIVE;
    }

}
