/*
 * Holds state shared with PeopleAdapter: the highlight color and placeholder avatar URI resolved
 * once at construction, an in-memory map from contact id to person info, and the invite limit read
 * from app settings when constructed.
 */
package com.pelteza.people;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CloudPersonInfo;

import java.util.HashMap;

public class PeopleAdapterHelper {

    /**
     * Entries are added on a lookup miss, are not replaced by the adapter, and stay until
     * clearCache.
     */
    private HashMap<Long, CloudPersonInfo> personInfoCache;
    private Uri placeholderUri;
    private int highlightColor;
    private int maxInvites;

    public PeopleAdapterHelper(Context ctx) {
        this.highlightColor = ContextCompat.getColor(ctx, R.color.person_name_text_highlight);
        this.personInfoCache = new HashMap<>();
        // A res-scheme URI whose path is the default avatar's drawable resource id.
        this.placeholderUri = (new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.ic_default_avatar)).build();
        this.maxInvites = CheckMateApp.getInstance().getSettings().getMaxFriendsToInvite();
    }

    public int getHighlightColor() {
        return this.highlightColor;
    }

    public Uri getPlaceholderUri() {
        return this.placeholderUri;
    }

    public CloudPersonInfo getPersonInfo(long contactId) {
        return this.personInfoCache.get(contactId);
    }

    public void cachePersonInfo(long contactId, CloudPersonInfo info) {
        this.personInfoCache.put(contactId, info);
    }

    public void clearCache() {
        this.personInfoCache.clear();
    }

    public int getMaxInvites() {
        // A stored value of zero or below falls back to 10.
        return (this.maxInvites > 0 ? this.maxInvites : 10);
    }

    public void setMaxInvites(int maxInvites) {
        this.maxInvites = maxInvites;
    }
}
