/*
 * Turns a review record into display strings: prepareText builds the star markup and a localized
 * summary line, prepareName picks the name shown for the poster, and prepareDate formats the
 * timestamp. The getters return only what these methods produced, so each prepare step must run
 * first. postedBy must be set, or the prepare methods throw. Whether the viewer wrote the review
 * decides both the wording and the name; this is checked by comparing postedBy.contactId with the
 * caller's id.
 */
package com.pelteza.models;

import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;

import java.text.DateFormat;
import java.util.Calendar;

public class Review {
    public UserInfo postedBy;

    public String text;

    public String ratingString;

    public String textTotal;

    public String dateString;

    public String userName;

    public String userNameSecondary;

    public String photoUrl;

    public int rating;

    public long timestamp;

    public String professionTitle;

    public String professionKeyword;

    public String requestId;

    public CloudPersonInfo personInfo;

    private boolean postedByMe = false;


    public String getUserName(){ return userName; }

    public void setName(String name) {
        userName = name;
    }

    /**
     * ratingString repeats one inline img tag per star: rating 3 gives three tags, and rating 0 or
     * below gives an empty string. The template's %1$s placeholder (with the space after it) and
     * %2$s are stripped rather than filled.
     */
    public void prepareText(long myId) {
        // Only prepareText reads this flag; prepareName repeats the comparison on its own.
        postedByMe = postedBy.contactId==myId;
        boolean hasText = !TextUtils.isEmpty(text);

        ratingString = "";
        for (int i=0; i<rating;i++) {
            ratingString+=getImageString();
        }
        if (postedByMe) {
            if (hasText) {
                textTotal = TX.getString(R.string.string_you_rated_someone_with_comment).replace("%1$s ", "").replace("%2$s", "");
            } else {
                textTotal = TX.getString(R.string.string_you_rated_someone_without_comment).replace("%1$s ","");
            }
        } else {
            if (hasText) {
                textTotal = TX.getString(R.string.string_someone_rated_you_with_comment).replace("%1$s ", "").replace("%2$s", "");
            } else {
                textTotal = TX.getString(R.string.string_someone_rated_you_without_comment).replace("%1$s ","");
            }
        }
        // Removes literal backslash-n sequences, which are two characters and not real line
        // breaks.
        textTotal = textTotal.replace("\\n","");
    }

    public String getText() {
        return textTotal;
    }


    public String getRating() {
        return ratingString;
    }

    private String getImageString() {
        // The src is the star drawable's resource id formatted as a decimal number, not a file
        // path.
        return String.format("<img src=\"%s\" align=\"middle\" />", R.drawable.ic_star_small);
    }

    public String getDateString() {
        return dateString;
    }

    /**
     * The viewer's own review shows the localized "me" string and personInfo from
     * CloudPersonInfo.getMyInfo. Any other poster gets a new CloudPersonInfo, and the name comes
     * from the phone contacts, from a friend-of lookup, or falls back to the contact name or the
     * localized private string.
     */
    public void prepareName(long myId) {
        boolean hasContactName = !TextUtils.isEmpty(postedBy.contactName);
        if (myId==postedBy.contactId) {
            userName = TX.getString(R.string.string_me);
            personInfo = CloudPersonInfo.getMyInfo(postedBy);
        } else {
            if (postedBy.foundInContacts) {
                userName = PhoneResolver.lookupName(postedBy.contact);
            } else if (postedBy.friendOf !=null && postedBy.friendContactId!=0) {
                String friendOfName = PhoneResolver.lookupName(postedBy.friendOf);
                if (friendOfName!=null) {
                    if (hasContactName) {
                        userName = postedBy.contactName;
                        userNameSecondary = TX.getString(R.string.string_of) + " " + friendOfName;
                    } else {
                        userName = TX.getString(R.string.string_of) + " " + friendOfName;
                    }
                } else {
                    // The friend's number resolved to no name, so the poster is shown as private
                    // even if a contact name exists.
                    userName = TX.getString(R.string.string_private);
                }
            } else {
                // With friendContactId 0 and a contact name, the name is shown with "private" as
                // the secondary line.
                if (postedBy.friendContactId==0) {
                    if (hasContactName) {
                        userName = postedBy.contactName;
                        userNameSecondary = TX.getString(R.string.string_private);
                    } else {
                        userName = TX.getString(R.string.string_private);
                    }
                } else {
                    if (hasContactName) {
                        userName = postedBy.contactName;
                    } else {
                        userName = TX.getString(R.string.string_private);
                    }
                }

            }
            personInfo = new CloudPersonInfo(postedBy);
        }
    }

    /**
     * timestamp is passed to Utils.secondsToCalendar as seconds. The result is the default
     * locale's medium date style, without the time.
     */
    public void prepareDate() {
        Calendar cal = Utils.secondsToCalendar(timestamp);
        dateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
    }
}
