/*
 * Computes in the constructor everything a person row needs on screen: the main and secondary
 * text, the name for an initials circle, and the source of a photo. The two adapter constructors
 * unpack a CloudPeopleItem or a UserInfo into the main constructor, and getMyInfo builds the entry
 * for the user themselves. The fields are afterwards only read through getters.
 */
package com.pelteza.models;

import android.net.Uri;
import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.localization.TX;

public class CloudPersonInfo {
	private long id;
	private Uri photoUri;
	private String friendName;
	private CircleImageInfo circleInfo;
	private String displayName;
	private String name2;
	private boolean hasPhoto;
	private boolean hasLocalPhoto;
	private String circleName;
	private boolean isAvatar;
	
	/**
	 * With a contactPhone, the display name is the phone-book name, else contactName, else "+"
	 * plus the number ("4912345" gives "+4912345"), and it also becomes the circle name. Without
	 * one, returnPhones' phone-book name gives a "friend of" second line, and isFriend is set only
	 * when the friend's name is the circle name. Otherwise the display name is contactName or
	 * "unknown user", and there is no circle name in the unknown case.
	 */
	public CloudPersonInfo(long contactId, boolean foundInContact, String contactPhone, String returnPhones, String contactName, String profileImageCrc32, boolean isAvatar) {
		boolean isFriend = false;
		this.id = contactId;
		this.isAvatar = isAvatar;
		if(!TextUtils.isEmpty(contactPhone)) {
			displayName = PhoneResolver.lookupName(contactPhone);
			if(TextUtils.isEmpty(displayName)) {
				if(!TextUtils.isEmpty(contactName))
					displayName = contactName;
				else
					displayName = "+" + contactPhone;
			}
			circleName = displayName;
		} else if(!TextUtils.isEmpty(returnPhones)) {
			friendName = PhoneResolver.lookupName(returnPhones);
			if(friendName != null) {
				name2 = TX.getString(R.string.txt_friend_of) + " " + friendName;
				if(!TextUtils.isEmpty(contactName)) {
					displayName = contactName;
					circleName = contactName;
				} else {
					displayName = TX.getString(R.string.txt_friend_of) + " " + friendName;
					circleName = friendName;
					isFriend = true;
				}
			} else{
				if(!TextUtils.isEmpty(contactName)) {
					displayName = contactName;
					circleName = contactName;
				} else
					displayName = TX.getString(R.string.txt_unknown_user);
			}
		} else {
			if(!TextUtils.isEmpty(contactName)) {
				displayName = contactName;
				circleName = contactName;
				name2 = TX.getString(R.string.txt_unknown_user);
			} else
				displayName = TX.getString(R.string.txt_unknown_user);
		}
		// A server image comes first and sets hasPhoto. Only without one, and only for phone-book
		// contacts, the local contact photo is used and sets hasLocalPhoto.
		if(profileImageCrc32 != null) {
			photoUri = Uri.parse(CheckMateApp.getInstance().getAvatarUrl(contactId, profileImageCrc32));
			hasPhoto = true;
		} else if (foundInContact) {
			Uri uri = PhoneResolver.getPhotoUriIfExists(contactPhone);
			if(uri != null) {
				photoUri = uri;
				hasLocalPhoto = true;
			}
		}
		// A circle is built whenever there is no server photo and a circle name exists, even when
		// a local photo was found.
		if(!hasPhoto && circleName != null) {
			circleInfo = new CircleImageInfo(contactId, circleName, isFriend);
		}
	}
	
	public CloudPersonInfo(){}
	
	public CloudPersonInfo(CloudPeopleItem cp) {
		// foundInContacts is unboxed, so it must not be null.
		this(cp.contactId, cp.foundInContacts.booleanValue(), cp.contact, cp.friendOf, cp.contactName, cp.profileImageCrc32, cp.isAvatar());
	}
	public CloudPersonInfo(UserInfo ui) {
		this(ui.contactId, ui.foundInContacts.booleanValue(), ui.contact, ui.friendOf, ui.contactName, ui.profileImageCrc32, ui.isAvatar());
	}
	
	/**
	 * Uses the "myself" text for both names; the circle color comes from the person's contactId
	 * and never has the friend label.
	 */
	public static CloudPersonInfo getMyInfo(UserInfo person) {
		CloudPersonInfo cp = new CloudPersonInfo();
		if(person.profileImageCrc32 != null) {
			cp.photoUri = Uri.parse(CheckMateApp.getInstance().getAvatarUrl(person.contactId, person.profileImageCrc32));
			cp.hasPhoto = true;
		}
		cp.circleName = TX.getString(R.string.txt_myself);
		cp.displayName = TX.getString(R.string.txt_myself);
		if(!cp.hasPhoto)
			cp.circleInfo = new CircleImageInfo(person.contactId, cp.circleName, false);
		return cp;
	}
	
	public long getId() {
		return id;
	}
	public Uri getPhotoUri() {
		return photoUri;
	}
	public CircleImageInfo getCircleInfo() {
		return circleInfo;
	}
	public String getDisplayName() {
		return displayName;
	}
	public boolean hasPhoto() {
		return hasPhoto;
	}
	public String getFriendName() {
		return friendName;
	}
	public String getName2() {
		return name2;
	}
	public boolean hasLocalPhoto() {
		return hasLocalPhoto;
	}
	/**
	 * True when a circle name was chosen, which is also when circleInfo exists unless a server
	 * photo was set.
	 */
	public boolean hasCircleInfo() {
		return circleName != null;
	}
	public String getCircleName() {
		return circleName;
	}
	public boolean isAvatar() {
		return isAvatar;
	}
	
}
