/*
 * View model for one search hit. Gson deserialises it, mapping the professionInfo and userInfo
 * JSON keys to referredProfession and userInfo, and the object is then turned into display
 * strings. prepare fills the profession keyword, response time, response rate, name and circle
 * image data; until it runs, the string getters return their initial values. prepareName sorts the
 * referring user into a contact, friend-of or private case, sets userName, circleName and
 * isFriend, and builds a CircleImageInfo from them.
 */
package com.pelteza.models;

import android.net.Uri;
import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.google.gson.annotations.SerializedName;

public class SearchResult {

	public long id;

	public float rating;

	public int reviews;

	public boolean hasLocalPhoto;

	public boolean hasPhoto;

	@SerializedName("professionInfo")
	public ReferredProfession referredProfession;

	@SerializedName("userInfo")
	public UserInfo userInfo;

	public int votesCount;

	private String userName, professionString;

	private String readReviewsString, votesCountString, responseRateString;

	private Uri photoUrl;

	private CircleImageInfo circleInfo;

	private String responseTimeString = "";

	private boolean isFriend;

	private String circleName;

	public Boolean alreadyRequested;

	/**
	 * name is not stored; only rating and votes are kept, and alreadyRequested stays null, unlike
	 * with the no-arg constructor.
	 */
	public SearchResult(String name, float stars, int votes) {
		this.rating = stars;
		this.votesCount = votes;
	}

	/**
	 * Gson uses a no-arg constructor when one exists, so deserialised results start with
	 * alreadyRequested false unless the JSON sets it.
	 */
	public SearchResult() {
		alreadyRequested = new Boolean(false);
	}

	public boolean isFriend() {
		return isFriend;
	}
	public String getCircleName() {
		return circleName;
	}
	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public int getReviews() {
		return reviews;
	}

	public void setReviews(int reviews) {
		this.reviews = reviews;
	}

	public int getVotesCount() {
		return votesCount;
	}

	public void setVotesCount(int votesCount) {
		this.votesCount = votesCount;
	}

	public UserInfo getReferringUser() {
		return this.userInfo;
	}

	/**
	 * Returns the stored contact name only for a user not found in the phone contacts. Otherwise
	 * it returns null, including when userInfo is null.
	 */
	public String getContactNameIfShown() {
		if (userInfo!=null && !userInfo.foundInContacts) {
			return userInfo.contactName;
		}
		return null;
	}

	public String getCity() {
		return userInfo==null ? "" : userInfo.location;
	}

	public void prepareProfString() {
		if (referredProfession==null)
			professionString = "";
		else
			professionString = referredProfession.keyword;
	}

	public String getProfString() {
		return professionString;
	}

	public void setUserName(String name) {
		this.userName = name==null ? "" : name;
	}

	public void setFriendOfName(String callingName, String name) {
		this.userName = callingName+" "+name;
	}

	public String getUserName() {
		return userName;
	}
	/**
	 * Requires userInfo to be non-null.
	 */
	public boolean hasProfileName() {
		return !TextUtils.isEmpty(userInfo.contactName);
	}

	/**
	 * Falls back to the localized n/a string when userInfo is missing or responseTime is zero or
	 * negative.
	 */
	public void setResponseTimeString() {
		this.responseTimeString = userInfo!=null && userInfo.responseTime>0 ? Utils.formatDuration(userInfo.responseTime) :
				TX.getString(R.string.string_na);
	}

	public String getResponsetimeString() {
		return this.responseTimeString;
	}
	public Uri getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * Without userInfo, the name, circle info and responseRateString are not touched and keep
	 * whatever they held before.
	 */
	public void prepare() {
		prepareProfString();
		setResponseTimeString();

		if (userInfo!=null) {
			prepareName();
			// Formats with no decimals plus a percent sign, so 87.6 becomes "88%". Zero or
			// negative rates show n/a.
			responseRateString = userInfo.responseRate>0 ? String.format("%.0f%%",userInfo.responseRate):
					TX.getString(R.string.string_na);
		}
		// Uses a fixed English suffix, so 12 votes become "12 people".
		votesCountString = votesCount+" people";
		// Puts the review count into the %s slot of the localized template.
		readReviewsString = TX.getString(R.string.string_read_x_reviews).replace("%s", String.valueOf(this.reviews));
	}

	public String getReadReviewsString() {
		return readReviewsString;
	}

	public String getResponseRateString() {
		return responseRateString;
	}

	public String getVotesCountString() {
		return votesCountString;
	}

	/**
	 * Requires userInfo to be non-null. isFriend is reset on every call and becomes true only for
	 * a user reached through a resolvable friend who has no contact name of its own.
	 */
	public void prepareName() {
		UserInfo user = userInfo;
		isFriend = false;
		boolean hasContactName = !TextUtils.isEmpty(user.contactName);
		if (user.foundInContacts) {
			String userName = "";
			// A phone number takes priority over the stored contact name. If both are empty, or
			// the lookup gives null, the shown name is an empty string.
			if (!TextUtils.isEmpty(user.contact)) {
				userName = PhoneResolver.lookupName(user.contact);
			} else if (hasContactName) {
				userName = user.contactName;
			}
			this.circleName = userName;
			setUserName(userName);
		} else if (!TextUtils.isEmpty(user.friendOf)) {
			String friendOfName = PhoneResolver.lookupName(user.friendOf);
			if (friendOfName!=null) {
				// The shown name is the localized "of" word, a space, and the friend's name.
				setFriendOfName(TX.getString(R.string.string_of), friendOfName);
				if (!hasContactName) {
					this.circleName = friendOfName;
					isFriend = true;
				} else {
					this.circleName = user.contactName;
				}
			} else {
				setUserName(TX.getString(R.string.string_private));
			}
		} else if (user.friendContactId==0) {
			if (hasContactName) {
				this.circleName = user.contactName;
			}
			setUserName(TX.getString(R.string.string_private));
		} else {
			setUserName(TX.getString(R.string.string_private));
		}
		// circleName is not reset in this method, so it keeps any earlier value when no branch
		// sets it.
		circleInfo = new CircleImageInfo(userInfo.contactId,circleName,isFriend);
	}


	/**
	 * Throws if referredProfession is null, unlike prepareProfString, which falls back to an empty
	 * string.
	 */
	public String getProfessionTitle() {
		return referredProfession.title;
	}
	public String getProfessionKeyword() {
		return referredProfession.keyword;
	}
	public CircleImageInfo getCircleInfo() {
		return this.circleInfo;
	}

}
