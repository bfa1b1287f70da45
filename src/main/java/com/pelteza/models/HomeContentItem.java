/*
 * Models one home-screen card. Its fields map to columns of the home_cards table defined by
 * CREATE_TABLE, and toContentValues turns a card into a row for that table, merging in userInfo's
 * values when present. The string type is compared with private code constants to classify the
 * card, and isValid admits only info and review cards. Before display, prepare builds a relative
 * date and a review sentence, and the prepareName overloads choose a primary and optional
 * secondary user name. Both steps compare a caller-supplied id against the card's user ids.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelteza.R;
import com.pelteza.app.PhoneResolver;
import com.pelteza.localization.TX;
import com.google.gson.annotations.SerializedName;

public class HomeContentItem {

    public static final String TABLE_NAME = "home_cards";
    /**
     * Schema for the cached cards. Every key that toContentValues puts directly has a column here,
     * with BaseColumns._ID mapping to the _id column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER,"
            + "type TEXT, "
            + "id INTEGER, "
            + "ts TEXT, "
            + "title TEXT, "
            + "text TEXT, "
            + "requestId INTEGER, "
            + "imgId INTEGER, "
            + "refId INTEGER, "
            + "profession TEXT, "
            + "userId INTEGER, "
            + "rating INTEGER, "
            + "addedUsersCount INTEGER, "
            + "addedSpecialistsCount INTEGER, "
            + "header TEXT, "
            + "bottom TEXT, "
            + "imgUrl TEXT, "
            + "redirUrl TEXT, "
            + "foundInContacts INTEGER, "
            + "contactId INTEGER,"
            + "contact TEXT, "
            + "country TEXT,"
            + "city TEXT, "
            + "contactName TEXT, "
            + "friendOf TEXT, "
            + "friendContactId INTEGER,"
            + "active INTEGER, "
            + "lastSeen TEXT, "
            + "responseRate DOUBLE, "
            + "responseTime DOUBLE, "
            + "profileImageCrc32 TEXT,"
            + "isAvatar INTEGER, "
            + "imageHeight INTEGER,"
            + "imageWidth INTEGER"
            + ")";
    /**
     * Integer card kinds. The class itself compares only the string codes below against type,
     * never these numbers.
     */
    public static final int TYPE_MOST_POPULAR = 7;
    public static final int TYPE_AD = 6;
    public static final int TYPE_ALERT = 5;
    public static final int TYPE_CALENDAR = 4;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_REVIEW = 0;
    public static final int TYPE_FRIENDS_JOINED = 1;
    public static final int TYPE_USERS_ADDED = 2;
    /**
     * Type codes matched against the type field by the is... methods and isValid.
     */
    private static final String TYPE_INFO_CODE = "home_info";
    private static final String TYPE_CALENDAR_CODE = "home_calendar";
    private static final String TYPE_ALERT_CODE = "home_alert";
    private static final String TYPE_AD_CODE = "home_ad";
    private static final String TYPE_REVIEW_CODE = "home_reviews";
    private static final String TYPE_USERS_ADDED_CODE = "home_users_added";
    private static final String TYPE_FRIENDS_JOINED_CODE = "home_friend_joined";
    public UserInfo userInfo;
    /**
     * Initialised to "" so the is... checks and isValid can run before type is assigned, as long
     * as it is never set to null.
     */
    public String type = "";
    public String title;
    public String text;
    public String reviewText;
    public int rating;
    /**
     * Filled by prepare as a relative, day-level string; toContentValues does not store it.
     */
    public String date;
    public String id;
    public String gid;
    public long requestId;
    public long imgId;
    public long userId;
    public int addedUsersCount;
    public int addedSpecialistsCount;
    public String header;
    public String bottom;
    public String imgUrl;
    public String redirUrl;
    /**
     * Filled by the prepareName overloads. userNameSecondary is assigned only in some branches and
     * otherwise keeps its earlier value.
     */
    public String userName;
    public String userNameSecondary;
    public long ts;
    public long refId;
    public String profession;
    /**
     * Gson maps the JSON keys imgW and imgH to these fields; hasImageSize needs both to be
     * non-zero.
     */
    @SerializedName(value = "imgW")
    public int imageWidth;
    @SerializedName(value = "imgH")
    public int imageHeight;


    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public long getImgId() {
        return imgId;
    }

    /**
     * Takes an int although imgId is a long; the value widens on assignment.
     */
    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAddedUsersCount() {
        return addedUsersCount;
    }

    public void setAddedUsersCount(int addedUsersCount) {
        this.addedUsersCount = addedUsersCount;
    }

    public int getAddedSpecialistsCount() {
        return addedSpecialistsCount;
    }

    public void setAddedSpecialistsCount(int addedSpecialistsCount) {
        this.addedSpecialistsCount = addedSpecialistsCount;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRedirUrl() {
        return redirUrl;
    }

    public void setRedirUrl(String redirUrl) {
        this.redirUrl = redirUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isInfoCard() {

        return type.equals(TYPE_INFO_CODE);
    }

    public boolean isReview() {
        return type.equals(TYPE_REVIEW_CODE);
    }

    public boolean isAdCard() {

        return type.equals(TYPE_AD_CODE);
    }

    public boolean isAlert() {

        return type.equals(TYPE_ALERT_CODE);

    }


    public boolean isCalendar() {

        return type.equals(TYPE_CALENDAR_CODE);
    }

    /**
     * Multiplies ts by 1000 because DateUtils expects milliseconds. With DAY_IN_MILLIS as the
     * minimum resolution, differences under a day are reported at day granularity. The review
     * sentence depends on which id matches: userInfo.contactId first, then refId, else a generic
     * sentence. A non-empty text picks the profile-name variant of each string. The first variant
     * is formatted with profession as its only argument, the other two with "" first and
     * profession second.
     */
    public void prepare(long id) {
        date = DateUtils.getRelativeTimeSpanString(ts * 1000,
                System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_NO_YEAR).toString();
        if (userInfo != null) {
            boolean profileContainsName = !TextUtils.isEmpty(text);
            if (userInfo.contactId == id)
                reviewText = String
                        .format(TX
                                .getString(profileContainsName ? R.string.cell_review_your_review_profile_name
                                        : R.string.cell_review_your_review_no_profile_name), profession);
            else if (refId == id)
                reviewText = String
                        .format(TX
                                .getString(profileContainsName ? R.string.cell_review_you_were_referenced_profile_name
                                        : R.string.cell_review_you_were_referenced_no_profile_name), "", profession);
            else
                reviewText = String
                        .format(TX
                                .getString(profileContainsName ? R.string.cell_review_user_is_specialist_profile_name
                                        : R.string.cell_review_user_is_specialist_no_profile_name), "", profession);
        }

    }

    /**
     * Returns early with the "your review" title when id equals userInfo.contactId, so userInfo
     * must be non-null even though names otherwise come from cloudPeopleItem. Otherwise it
     * resolves from phone contacts, from a sharing friend or from the profile name, falling back
     * to comon_user.
     */
    public void prepareName(long id, CloudPeopleItem cloudPeopleItem) {
        if (id == userInfo.contactId) {
            userName = TX.getString(R.string.title_your_review);
            return;
        }
        boolean hasName = !TextUtils.isEmpty(cloudPeopleItem.contactName);
        // Also requires a non-null contact, so a found item without one falls through to the
        // friend checks.
        if (cloudPeopleItem.foundInContacts && cloudPeopleItem.contact != null) {
            userName = PhoneResolver.lookupName(cloudPeopleItem.contact);

        } else if (cloudPeopleItem.friendOf != null
                && cloudPeopleItem.friendContactId != 0) {
            // it was shared by some friend
            String name = PhoneResolver
                    .lookupName(cloudPeopleItem.friendOf);

            if (name == null) {
                userName = TX.getString(R.string.comon_user);

            } else if (hasName) {
                userName = cloudPeopleItem.contactName;
                userNameSecondary = TX.getString(R.string.share) + " " + name;
            } else {
                userName = TX.getString(R.string.share) + " " + name;
            }
        } else if (cloudPeopleItem.friendContactId == 0) {

            if (hasName) {
                userName = cloudPeopleItem.contactName;
                userNameSecondary = TX.getString(R.string.comon_user);
            } else {
                userName = TX.getString(R.string.comon_user);
            }

        } else {
            userName = hasName ? cloudPeopleItem.contactName : TX.getString(R.string.comon_user);
        }
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Same resolution as the CloudPeopleItem overload, but from userInfo alone. Here the contacts
     * branch checks only foundInContacts, not whether contact is non-null.
     */
    public void prepareName(long id) {
        boolean nameInProfile = !TextUtils.isEmpty(userInfo.contactName);
        if (id == userInfo.contactId) {
            userName = TX.getString(R.string.title_your_review);
        } else if (userInfo.foundInContacts) {
            userName = PhoneResolver
                    .lookupName(userInfo.contact);

        } else if (userInfo.friendOf != null
                && userInfo.friendContactId != 0) {
            // it was shared by some friend
            String name = PhoneResolver
                    .lookupName(userInfo.friendOf);

            if (name == null) {
                userName = TX.getString(R.string.comon_user);

            } else if (nameInProfile) {
                userName = userInfo.contactName;
                userNameSecondary = TX.getString(R.string.share) + " " + name;
            } else {
                userName = TX.getString(R.string.share) + " " + name;
            }
        } else if (userInfo.friendContactId == 0) {

            if (nameInProfile) {
                userName = userInfo.contactName;
                userNameSecondary = TX.getString(R.string.comon_user);
            } else {
                userName = TX.getString(R.string.comon_user);
            }

        } else {
            if (nameInProfile) {
                userName = userInfo.contactName;

            } else {
                userName = TX.getString(R.string.comon_user);
            }


        }
    }

    /**
     * Builds one home_cards row, with gid as the value of BaseColumns._ID, the "_id" column.
     * putAll adds userInfo's values last, so any key they share with the card's own keys
     * overwrites the card's value. Display-only fields such as date, reviewText and userName are
     * not stored.
     */
    public ContentValues toContentValues() {

        ContentValues c = new ContentValues();
        c.put(BaseColumns._ID, gid);
        c.put("type", type);
        c.put("id", id);
        c.put("ts", ts);
        c.put("title", title);
        c.put("text", text);
        c.put("requestId", requestId);
        c.put("rating", rating);
        c.put("imgId", imgId);
        c.put("userId", userId);
        c.put("addedUsersCount", addedUsersCount);
        c.put("addedSpecialistsCount", addedSpecialistsCount);
        c.put("header", header);
        c.put("bottom", bottom);
        c.put("imgUrl", imgUrl);
        c.put("redirUrl", redirUrl);
        c.put("rating", rating);
        c.put("profession", profession);
        c.put("refId", refId);

        c.put("imageWidth", imageWidth);
        c.put("imageHeight", imageHeight);
        if (userInfo != null)
            c.putAll(userInfo.getContentValues());
        return c;
    }

    public boolean hasImageSize() {
        return imageWidth != 0 && imageHeight != 0;
    }

    /**
     * Only info and review cards pass. Ad, alert and calendar codes are recognised by their is...
     * methods but fail here.
     */
    public boolean isValid() {
        return (type.equals(TYPE_INFO_CODE) || type.equals(TYPE_REVIEW_CODE));

    }

    /**
     * Same test as isInfoCard, written with the literal instead of TYPE_INFO_CODE.
     */
    public boolean hasInfoType() {
        return type.equals("home_info");
    }


}
