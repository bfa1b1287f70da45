/*
 * One row of a people list, built either from a phone-book contact or from a registered user
 * through the two factory methods. Each factory fills a different set of fields, so getters meant
 * for the other kind return their defaults, null or 0. Only the local photo can change after
 * creation.
 */
package com.pelteza.models;

import android.net.Uri;

public class PeopleFriendsItem {

	private boolean isUser;
	private boolean isAvatar;
	private String mName;

	private int mCount;
	private long mPhoneBookContactId;
	private String mRawNumber;
	private String mValidNumber;
	private String crc;
	private String formattedNumber;

	private Uri localPhotoUri;

	private long mContactId;

	/**
	 * Contact entries get a '+' put before validNumber, so "123456" is stored as "+123456"; crc
	 * and the photo start as null and count stays 0.
	 */
	public static PeopleFriendsItem createFromContact(String name, String validNumber, String formattedNumber, String rawNumber, long phoneBookContactId) {
		PeopleFriendsItem item = new PeopleFriendsItem();
		item.isUser = false;
		item.mPhoneBookContactId = phoneBookContactId;
		item.mName = name;
		item.crc = null;
		item.mValidNumber = "+" + validNumber;
		item.formattedNumber = formattedNumber;
		item.mRawNumber = rawNumber;
		item.localPhotoUri = null;
		return item;
	}

	/**
	 * User entries keep validNumber exactly as passed, with no '+' added, and carry the crc and
	 * count that contact entries lack; raw and formatted numbers stay null.
	 */
	public static PeopleFriendsItem createUser(long contactId, String name, String validNumber, String crc, int count) {
		PeopleFriendsItem item = new PeopleFriendsItem();
		item.isUser = true;
		item.mContactId = contactId;
		item.mName = name;
		item.crc = crc;
		item.mCount = count;
		item.mValidNumber = validNumber;
		return item;
	}

	public String getName() {
		return mName;
	}

	public String getValidNumber() {
		return mValidNumber;
	}

	public String getRawNumber() {
		return mRawNumber;
	}

	public boolean isUser() {
		return isUser;
	}

	public long getContactId() {
		return mContactId;
	}

	public long getPhoneBookContactId() {
		return mPhoneBookContactId;
	}

	public int getCount() {
		return mCount;
	}

	public String getCrc() {
		return crc;
	}

	public Uri getLocalPhoto() {
		return localPhotoUri;
	}

	/**
	 * A contact item starts with no photo until this is called.
	 */
	public void setLocalPhotoUri(Uri localPhotoUri) {
		this.localPhotoUri = localPhotoUri;
	}

	public boolean isAvatar() {
		return isAvatar;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}
}
