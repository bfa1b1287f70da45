/*
 * Models a review card that extends HomeContentItem and declares its own type, rating, userName
 * and requestId fields. prepareName resolves who posted the review, prepareText builds a star
 * string and an HTML info line from a localized template, and prepareDate formats ts as a full
 * date. getRating, getHtml and getDateString return null until the matching prepare call has run.
 * save writes the review into the home_reviews table.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;

import java.text.DateFormat;
import java.util.Calendar;

public class HomeReview extends HomeContentItem {
    /**
     * Values for this class's own type field, which hides HomeContentItem.type. The parent's
     * isReview, isValid and similar methods read the parent's field, not these values.
     */
    public static final String TYPE_USER_LEFT = "userLeft";
    public static final String TYPE_LEFT_FOR_REQUEST = "leftForRequest";
    public static final String TYPE_ABOUT_USER = "aboutUser";
    public String professionTitle;
    public String professionKeyword;
    public String dateString;
    public String textTotal;
    public String type;
    public String ratingString;
    /**
     * rating, userName and requestId likewise hide the parent fields of the same names, so
     * HomeContentItem methods such as toContentValues see the parent's copies.
     */
    public int rating;
    public UserInfo postedBy;
    public CloudPersonInfo personInfo;
    public String userName;
    public long requestId;
    private String circleName;
    private Spanned htmlText;
    private boolean postedByMe;
    private boolean isFriend;

    public void setName(String name) {
        userName = name;
    }

    public boolean isPostedByMe() {
        return postedByMe;
    }

    /**
     * A TYPE_USER_LEFT review is marked as posted by me and takes its person info from
     * CloudPersonInfo.getMyInfo. Any other review resolves the poster from contacts, a sharing
     * friend or the profile name, and wraps postedBy in a new CloudPersonInfo. postedBy must be
     * non-null because its contactName is read first. isFriend becomes true only when a sharing
     * friend's name is found, and the profileName argument is not read.
     */
    public void prepareName(String profileName) {
        isFriend = false;
        boolean hasProfileName = !TextUtils.isEmpty(postedBy.contactName);

        if (type != null && type.equals(TYPE_USER_LEFT)) {
            postedByMe = true;
            setName(TX.getString(R.string.title_your_review));
            personInfo = CloudPersonInfo.getMyInfo(postedBy);

        } else {
            if (postedBy.foundInContacts) {
                userName = PhoneResolver
                        .lookupName(postedBy.contact);
                circleName = userName;
            } else if (postedBy.friendOf != null
                    && postedBy.friendContactId != 0) {
                // it was shared by some friend
                String name = PhoneResolver
                        .lookupName(postedBy.friendOf);

                if (name == null) {
                    userName = TX.getString(R.string.comon_user);

                } else {
                    circleName = name;
                    isFriend = true;
                    userName = TX.getString(R.string.share) + " " + name;

                }
            } else if (postedBy.friendContactId == 0) {

                if (hasProfileName) {
                    userName = postedBy.contactName + ", " + TX.getString(R.string.comon_user);
                    circleName = postedBy.contactName;
                } else {
                    userName = TX.getString(R.string.comon_user);
                }

            } else {
                if (hasProfileName) {
                    userName = postedBy.contactName;
                    circleName = userName;
                } else {
                    userName = TX.getString(R.string.comon_user);
                }
            }
            personInfo = new CloudPersonInfo(postedBy);
        }
    }

    public String getCircleName() {
        return circleName;
    }

    /**
     * Joins title and keyword as "title - keyword" when a keyword exists. ratingString gets one
     * img tag per star, so rating 3 gives three tags. Placeholders in the localized template are
     * filled by plain string replacement, not String.format: %1$s and %4$s are removed and %2$s
     * becomes the bold profession. A type other than the three constants leaves info empty.
     */
    public void prepareText() {
        String profession = professionTitle;
        if (!TextUtils.isEmpty(professionKeyword))
            profession += " - " + professionKeyword;

        ratingString = "";
        for (int i = 0; i < rating; i++) {
            ratingString += getImageString();
        }


        String info = "";

        if (type.equals(TYPE_LEFT_FOR_REQUEST)) {
            if (!TextUtils.isEmpty(text)) {
                info = TX
                        .getString(
                                R.string.cell_review_you_used_without_request_profile_name)
                        .replace("%1$s ", "")
                        .replace("%2$s", "<b>" + profession + "</b>");
                info = info.replace("%4$s", "");

            } else
                info = TX
                        .getString(
                                R.string.cell_review_you_used_without_request_no_profile_name)
                        .replace("%1$s ", "")
                        .replace("%2$s", "<b>" + profession + "</b>");
        } else if (type.equals(TYPE_ABOUT_USER)) {
            if (!TextUtils.isEmpty(text)) {
                info = TX
                        .getString(
                                R.string.cell_review_your_comment_about_user_profile_name)
                        .replace("%1$s", "")
                        .replace("%2$s", "<b>" + profession + "</b>");
                info = info.replace("%4$s", "");

            } else
                info = TX
                        .getString(
                                R.string.cell_review_your_comment_about_user_no_profile_name)
                        .replace("%1$s ", "")
                        .replace("%2$s", "<b>" + profession + "</b>");

        } else if (type.equals(TYPE_USER_LEFT)) {

            if (!TextUtils.isEmpty(text)) {
                info = TX.getString(
                        R.string.title_text_comment_customer_message_with_rating_2)
                        .replace("%2$s", "<b>" + profession + "</b>");
                info = info.replace("%4$s", "");

            } else
                info = TX.getString(
                        R.string.title_text_comment_customer_message_2).replace(
                        "%2$s", "<b>" + profession + "</b>");

        }

        // strip literal "\n" sequences from the text
        info = info.replace("\\n", "");


        // htmlText is built from info alone; ratingString stays a separate string returned by
        // getRating.
        htmlText = Html.fromHtml(info);
    }

    @Override
    public String getText() {
        return textTotal;
    }

    public String getRating() {

        return ratingString;
    }

    public String getDateString() {
        return dateString;
    }

    /**
     * Passes ts to Utils.secondsToCalendar and formats the result in the device locale's FULL date
     * style.
     */
    public void prepareDate() {
        Calendar c = Utils.secondsToCalendar(ts);
        dateString = DateFormat.getDateInstance(DateFormat.FULL).format(
                c.getTime());
    }

    /**
     * The src attribute holds the drawable's numeric resource id as text, not a path.
     */
    private String getImageString() {
        return String.format(
                "<img src=\"%s\" align=\"middle\" />",
                R.drawable.full_star_small);
    }

    /**
     * Writes one row to home_reviews, where CONFLICT_REPLACE replaces any row that clashes on a
     * unique constraint. postedBy's values are merged last and override keys with the same name.
     * Any exception is printed and swallowed, so callers get no failure signal.
     */
    public void save(SQLiteDatabase writableDatabase) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ts", ts);
            contentValues.put("text", text);
            contentValues.put("type", type);
            contentValues.put("rating", rating);
            contentValues.put("requestId", requestId);
            contentValues.put("professionTitle", professionTitle);
            contentValues.put("professionKeyword", professionKeyword);

            if (postedBy != null)
                contentValues.putAll(postedBy.getContentValues());
            writableDatabase.insertWithOnConflict("home_reviews", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Spanned getHtml() {
        return htmlText;
    }

    public boolean isFriend() {
        return isFriend;
    }
}
