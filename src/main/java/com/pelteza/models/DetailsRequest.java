/*
 * Holds the client-side state of one request thread between two users: contact details, rating,
 * message counters and display names. Incoming PushMessage and Message objects are applied through
 * addContactNumber, addRating and addMessage, which move timestamps and counters forward. prepare
 * resolves a display name by one of two paths and stores it as the title, filling circleName and
 * name2 along the way. getStatus, ratingIsLast and contactIsLast then derive display state from
 * the stored counters, and setData copies every field for the copy constructor.
 */
package com.pelteza.models;

import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.api.response.ServerResponse;
import com.pelteza.app.PhoneResolver;
import com.pelteza.localization.TX;

import java.util.List;

public class DetailsRequest extends ServerResponse {

	/**
	 * Status codes returned by getStatus. Their values do not follow the order of progress, and
	 * STATUS_NEW_MESSAGES is the default when no other case matches.
	 */
	public static final int STATUS_NEW_MESSAGES = 5;
	public static final int STATUS_RATING_PROVIDED = 4;
	public static final int STATUS_CONTACT_PROVIDED = 2;
	public static final int STATUS_NEW_REQUEST = 1;
	public String contactNumber;
	public long lastUpdate;
	public String professionKeyword;
	public String gContactNumber;
	public long tsContact;
	public long id;
	public String title;
	public long created;
	public String optionalMessage;
	public String lastMessage;
	public Boolean blocked;
	public Boolean closed;
	public long imgId;
	public UserInfo userInfo;
	public int msgCount;
	public long tsRating;
	public long closedBy;
	public long connId;
	public Boolean contactNotifiedBySMS;
	public int userBlocked;
	public int showRatingAfter;
	public String requestType;
	public String contactMsg;
	public int showContactAfter;
	public long categoryId;
	public long fromUserId;
	public String professionTitle;
	public int msgNew;
	public long expiredOn;
	public String gContactName;
	public long toUserId;
	public String contactName;
	public Boolean gContactProvided;
	public Boolean showNotifyBySMS;
	public int rating;
	public String review;
	/**
	 * Separate from requestType: it defaults to true and is changed only by setInbox or setData.
	 * isInbox does not read it.
	 */
	public boolean inbox = true;
	public String circleName;
	public long tsServer;
	public String name2;
	/**
	 * Cleared to false by every add method; nothing in this class sets it to true.
	 */
	public boolean messageOut = false;
	public List<NumberName> gContactsProvided;
	public boolean lastMessageSent = false;
	public String fromUserCity;
	public String fromUserCountry;
	public Boolean notifyContactChange = false;
public List<Message> msg;

	public DetailsRequest(){
		
	}
	/**
	 * Builds the copy through setData, so object fields such as userInfo, msg and
	 * gContactsProvided are shared with other, not duplicated.
	 */
	public DetailsRequest(DetailsRequest other) {
		setData(other);

	}

	/**
	 * Requires userInfo to be non-null; isClosedByUser depends on this too.
	 */
	public long getUserId() {

		return userInfo.contactId;
	}

	/**
	 * Stored as an int flag: 1 for blocked, 0 otherwise. isUserBlocked treats any value other than
	 * 1, such as one copied in by setData, as not blocked.
	 */
	public void setBlockedByUser(boolean blocked) {
		if (blocked)
			userBlocked = 1;
		else
			userBlocked = 0;
	}

	public boolean isUserBlocked() {

		return userBlocked == 1;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Replaces a null title with "" in the field itself, so later direct reads of title also see
	 * the empty string.
	 */
	public String getTitle() {
		if (title == null)
			title = "";
		return title;
	}

	/**
	 * Checks in priority order: a positive rating wins, then a non-empty contact number, then an
	 * empty conversation. Example: rating 0, contactNumber null and msgCount 0 give 1, while the
	 * same with msgCount 3 gives 5. A one-character contact number enters the contact branch but
	 * fails the length test, so the result stays 5 even when msgCount is 0.
	 */
	public int getStatus() {
		int status = STATUS_NEW_MESSAGES;

		if (rating > 0)
			status = STATUS_RATING_PROVIDED;
		else if (!TextUtils.isEmpty(contactNumber)) {
			if (contactNumber.length() > 1)
				status = STATUS_CONTACT_PROVIDED;
		} else if (msgCount == 0)
			status = STATUS_NEW_REQUEST;
		return status;
	}

	/*
	 * return true, if last message to the (profession) request is the rateMe
	 * request.
	 */
	public boolean ratingIsLast() {
		// True when the rating sits at or after the current message count. For example,
		// showRatingAfter 3 with msgCount 3 gives true.
		return showRatingAfter >= msgCount;
	}

	/* return true if last message in inbox is contactProvided message */
	public boolean contactIsLast() {
		// For int counts this equals showContactAfter >= msgCount. With msgCount 4,
		// showContactAfter 4 gives true and 3 gives false.
		return showContactAfter > msgCount - 1;
	}

	/**
	 * @return true if request  has rating or not
	 */
	public boolean hasRating() {
		return rating > 0;
	}

	public boolean hasGlobalConact() {
		return !TextUtils.isEmpty(gContactName)
				&& !TextUtils.isEmpty(gContactNumber);

	}

	public String getCircleName() {
		return circleName;
	}

	/**
	 * Resolves the title from a CloudPeopleItem in four cases: found in the phone contacts, shared
	 * through a friend with a non-zero friendContactId, friendContactId of 0, and everything else.
	 * circleName and name2 are set as side effects, and branches that don't assign circleName
	 * leave its previous value. When a friend's name is found and a profile name exists, the
	 * profile name becomes the title and the "share" line moves to name2.
	 */
	private String prepareName(CloudPeopleItem cloudpeopleItem) {
		String result = null;

		boolean hasProfileName = !TextUtils.isEmpty(cloudpeopleItem.contactName);

		if (cloudpeopleItem.foundInContacts) {
			circleName = PhoneResolver.lookupName(cloudpeopleItem.contact);
			result = circleName;
			name2 = null;

		} else if (cloudpeopleItem.friendOf != null
				&& cloudpeopleItem.friendContactId != 0) {
			// it was shared by some friend
			String name = PhoneResolver
					.lookupName(cloudpeopleItem.friendOf);

			if (name == null)
			{
				result = TX.getString(R.string.comon_user);
				name2 = null;

			} else
			{
				if(!hasProfileName)
				{
					circleName = name;
					name2 = null;
					result = TX.getString(R.string.share) + " " + name;
				}
				else
				{
					circleName = cloudpeopleItem.contactName;
					name2 = TX.getString(R.string.share) + " " + name;
					result = circleName;

				}
				
			}

		} else if (cloudpeopleItem.friendContactId == 0) {
			if(hasProfileName)
			{
				circleName = cloudpeopleItem.contactName;
				name2 = TX.getString(R.string.comon_user);
				result = circleName;
			}
			else{
				name2 = null;
				result = TX.getString(R.string.comon_user);

			}

		} else {
			if(hasProfileName)
			{
				circleName = cloudpeopleItem.contactName;
				name2 = null;
				result = circleName;	
			}
			else
			{
				name2 = null;
				result = TX.getString(R.string.comon_user);
				
			}
	

		}

		return result;
	}

	/**
	 * Same four cases as the CloudPeopleItem overload, but read from userInfo, which must be
	 * non-null. The contacts branch adds a fallback: if the lookup yields an empty name,
	 * circleName becomes the profile name, or "+" followed by userInfo.contact when there is none.
	 */
	private String prepareName() {
		String result = null;
		boolean hasProfileName = !TextUtils.isEmpty(userInfo.contactName);

		if (userInfo.foundInContacts) {
			circleName = PhoneResolver.lookupName(userInfo.contact);
			if (TextUtils.isEmpty(circleName)) {
				if (hasProfileName)
					circleName = userInfo.contactName;
				else
					circleName = "+" + userInfo.contact;
			}
			result = circleName;
			name2 = null;

		} else if (userInfo.friendOf != null
				&& userInfo.friendContactId != 0) {
			// it was shared by some friend
			String name = PhoneResolver
					.lookupName(userInfo.friendOf);

			if (name == null)
			{
				result = TX.getString(R.string.comon_user);
				name2 = null;

			} else
			{
				if(!hasProfileName)
				{
					circleName = name;
					name2 = null;
					result = TX.getString(R.string.share) + " " + name;
				}
				else
				{
					circleName = userInfo.contactName;
					name2 = TX.getString(R.string.share) + " " + name;
					result = circleName;

				}
				
			}

		} else if (userInfo.friendContactId == 0) {
			if(hasProfileName)
			{
				circleName = userInfo.contactName;
				name2 = TX.getString(R.string.comon_user);
				result = circleName;
			}
			else{
				name2 = null;
				result = TX.getString(R.string.comon_user);

			}

		} else {
			if(hasProfileName)
			{
				circleName = userInfo.contactName;
				name2 = null;
				result = circleName;	
			}
			else
			{
				name2 = null;
				result = TX.getString(R.string.comon_user);
				
			}
	

		}

		return result;
	}

	/**
	 * Applies a contact-provided push. It records the contact, sets both tsContact and lastUpdate
	 * to the push timestamp and clears expiredOn. Neither msgCount nor msgNew changes here.
	 */
	public void addContactNumber(PushMessage pushMessage, String message) {

		showContactAfter = pushMessage.showAfter;
		contactMsg = pushMessage.optionalMessage;
		contactName = pushMessage.contactName;
		contactNumber = pushMessage.contactNumber;
		tsContact = pushMessage.ts;
		lastUpdate = pushMessage.ts;
		expiredOn = 0;
		messageOut = false;
		lastMessage = message;
	}

	/**
	 * Applies a rating push. Unlike addMessage, it raises msgNew but leaves msgCount alone, so
	 * ratingIsLast compares showRatingAfter against the unchanged count.
	 */
	public void addRating(PushMessage pushMessage, String messageWhichWasRated) {

		rating = pushMessage.rating;
		review = pushMessage.review;
		showRatingAfter = pushMessage.showAfter;
		lastUpdate = pushMessage.ts;
		tsRating = pushMessage.ts;
		lastMessage = messageWhichWasRated;
		messageOut = false;
		msgNew++;
	}

	/**
	 * Counts one more message in both msgNew and msgCount, and returns this so calls can be
	 * chained. expiredOn is reset only when requestType is "from".
	 */
	public DetailsRequest addMessage(Message message) {
		msgNew++;
		msgCount++;
		lastMessage = message.msg;
		lastUpdate = message.ts;
		messageOut = false;
		
		if(isOutbox())
			expiredOn = 0;
		
		return this;

	}

	/**
	 * A null profession selects the userInfo-based name resolution. Either result becomes the
	 * title through setTitle.
	 */
	public void prepare(CloudPeopleItem profession) {
		String name;
		if (profession == null) {
			name = prepareName();
		} else
			name = prepareName(profession);

		setTitle(name);

	}

	/**
	 * Assigns field by field, so list and object fields reference the same instances as other. A
	 * field added to the class must also be added here, or copies will lack it.
	 */
	public void setData(DetailsRequest other) {
		contactNumber = other.contactNumber;
		lastUpdate = other.lastUpdate;
		professionKeyword = other.professionKeyword;
		gContactNumber = other.gContactNumber;
		gContactProvided = other.gContactProvided;
		tsContact = other.tsContact;
		id = other.id;
		title = other.title;
		created = other.created;
		optionalMessage = other.optionalMessage;
		lastMessage = other.lastMessage;
		blocked = other.blocked;
		closed = other.closed;
		imgId = other.imgId;
		userInfo = other.userInfo;
		msgCount = other.msgCount;
		tsRating = other.tsRating;
		closedBy = other.closedBy;
		connId = other.connId;
		contactNotifiedBySMS = other.contactNotifiedBySMS;
		userBlocked = other.userBlocked;
		showRatingAfter = other.showRatingAfter;
		requestType = other.requestType;
		contactMsg = other.contactMsg;
		showContactAfter = other.showContactAfter;
		categoryId = other.categoryId;
		fromUserId = other.fromUserId;
		professionTitle = other.professionTitle;
		msgNew = other.msgNew;
		expiredOn = other.expiredOn;
		gContactName = other.gContactName;
		toUserId = other.toUserId;
		contactName = other.contactName;
		showNotifyBySMS = other.showNotifyBySMS;
		rating = other.rating;
		review = other.review;
		circleName = other.circleName;
		tsServer = other.tsServer;
		name2 = other.name2;
		messageOut = other.messageOut;
		lastMessageSent = other.lastMessageSent;
		fromUserCity = other.fromUserCity;
		fromUserCountry = other.fromUserCountry;
		notifyContactChange = other.notifyContactChange;
		msg = other.msg;
		gContactsProvided = other.gContactsProvided;
		inbox = other.inbox;
	}

	/**
	 * @return true if the request has status "closed". And user is the one who
	 *         closed the request.
	 */
	public boolean isClosedByUser() {
		return (closed && closedBy == getUserId());
	}

	public long getFieldId() {
		return categoryId;
	}

	public void setFieldId(long id) {
		categoryId = id;
	}

	/**
	 * requestType "to" marks an inbox request and "from" an outbox one. A null or any other value
	 * makes both isInbox and isOutbox false.
	 */
	public boolean isInbox() {

		return requestType != null && requestType.equals("to");
	}

	public boolean isOutbox() {

		return requestType == null ? false : requestType.equals("from");

	}

	/**
	 * Only null checks: an empty contactNumber or contactName still counts as present.
	 */
	public boolean needsRating() {
		return contactNumber != null && contactName != null && rating == 0;
	}

	public void setInbox(boolean b) {
		this.inbox = b;
	}

	/**
	 * Uses the same more-than-one-character rule as getStatus, so a one-character number is not a
	 * contact.
	 */
	public boolean hasContact() {
		return contactNumber != null ? contactNumber.length() > 1 : false;
	}

	/**
	 * Null-safe, unlike getUserId: returns null when userInfo is missing.
	 */
	public String getUserProfileName() {
		return userInfo == null ? null: userInfo.contactName;
	}

}
