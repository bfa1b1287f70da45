/*
 * Builds the page's list in the background from two sources. First come cloud people found in the
 * phone book, whose numbers are joined into a comma list. Then come contacts to invite, which
 * PhoneResolver returns for that list and the helper's invite limit. The first load creates a
 * PeopleFriendsAdapter that sends users who joined to the person listener and everyone else to an
 * SMS intent; later loads replace its items. Each load reports the count of non-null entries to
 * the count listener, then marks the page loaded through the base class.
 */
package com.pelteza.people;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.PeopleFriendsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Friends" page of the People tab: the people of the phone book who use the app (tap: their
 * connections) followed by phone-book contacts to invite (tap: an SMS invitation).
 */
public class FriendsInContactsFragmentFriends extends FriendsBaseFragment {

    /** Hears how many entries (users and contacts to invite) the page shows. */
    public interface OnFriendsCountListener {
        void onFriendsCountChanged(int count);
    }

    /**
     * Set once through newInstance; when null, counts are not reported.
     */
    private OnFriendsCountListener countListener;
    /**
     * Separate from the base class's adapter field, which this class never sets. The base
     * loadPeople therefore never shows the blank state for this page.
     */
    private PeopleFriendsAdapter friendsAdapter;

    public static FriendsInContactsFragmentFriends newInstance(PeopleAdapterHelper peopleHelper,
                                                               OnFriendsCountListener countListener) {
        FriendsInContactsFragmentFriends fragment = new FriendsInContactsFragmentFriends();
        // Replaces the static helper that all pages share.
        adapterHelper = peopleHelper;
        fragment.countListener = countListener;
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a recreated view builds a new adapter on its next load.
        friendsAdapter = null;
    }

    @Override
    protected void loadPeople(boolean force, final boolean append) {
        new AsyncTask<Void, Void, List<PeopleFriendsItem>>() {
            @Override
            protected List<PeopleFriendsItem> doInBackground(Void... params) {
                return readFriends();
            }

            @Override
            protected void onPostExecute(List<PeopleFriendsItem> items) {
                // Drops results that arrive after onDestroyView has nulled the view.
                if (recyclerView == null) {
                    return;
                }
                showContent();
                if (emptyContainer != null) emptyContainer.setVisibility(View.GONE);
                if (friendsAdapter == null) {
                    // The first load passes the items unchanged, even when empty; only later loads
                    // add the null placeholder.
                    friendsAdapter = new PeopleFriendsAdapter(items, adapterHelper, new PeopleFriendsAdapter.OnFriendSelectedListener() {
                        @Override
                        public void onFriendSelected(long contactId, String name, String phone, boolean didJoin) {
                            // didJoin splits users from invite entries. Users go to
                            // personSelectListener with id, name and phone; others get an SMS
                            // invitation.
                            if (didJoin) {
                                if (personSelectListener != null) {
                                    personSelectListener.onPersonSelected(contactId, name, phone);
                                }
                            } else {
                                invite(phone);
                            }
                        }
                    });
                    recyclerView.setAdapter(friendsAdapter);
                } else {
                    // An empty result becomes a one-entry list holding null. The count loop skips
                    // that entry, so the listener still hears 0.
                    if (items.isEmpty()) {
                        items.add(null);
                    }
                    friendsAdapter.setItems(items);
                }
                if (countListener != null) {
                    // Counts only non-null entries: 3 users and 2 invites give 5, and a lone null
                    // placeholder gives 0.
                    int count = 0;
                    for (PeopleFriendsItem item : items) {
                        if (item != null) count++;
                    }
                    countListener.onFriendsCountChanged(count);
                }
                FriendsInContactsFragmentFriends.super.loadPeople(false, append);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Users found in the phone book, then contacts to invite (never the users' own numbers). */
    List<PeopleFriendsItem> readFriends() {
        // Users are added first and invites after, and the returned list keeps that order.
        List<PeopleFriendsItem> items = new ArrayList<>();
        StringBuilder userPhones = new StringBuilder();
        // A null cursor skips the users, but invites are still read with an empty phone list.
        Cursor cursor = CloudPeopleRepository.getPeopleInContactsCursor();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        CloudPeopleItem person = CloudPeopleItem.fromCursor(cursor);
                        // Person info comes from the helper's cache, or is built and cached under
                        // contactId, so later reads of the same contact reuse it.
                        CloudPersonInfo info = adapterHelper.getPersonInfo(person.contactId);
                        if (info == null) {
                            info = new CloudPersonInfo(person);
                            adapterHelper.cachePersonInfo(person.contactId, info);
                        }
                        items.add(PeopleFriendsItem.createUser(person.contactId, info.getDisplayName(),
                                person.contact, person.profileImageCrc32, person.connectionCount));
                        // Numbers are comma-joined without spaces: "111" and "222" give "111,222".
                        // A person with no number adds nothing.
                        if (person.contact != null) {
                            if (userPhones.length() > 0) userPhones.append(',');
                            userPhones.append(person.contact);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                // Closed in finally, so an exception while reading rows still releases the cursor.
                cursor.close();
            }
        }

        List<PeopleFriendsItem> invites = PhoneResolver.getFriendsToInvite(CheckMateApp.getInstance(),
                userPhones.toString(), adapterHelper.getMaxInvites());
        // A null invite list leaves only the users.
        if (invites != null) {
            items.addAll(invites);
        }
        return items;
    }

    void invite(String phone) {
        // Returns early when the fragment is detached or there is no number, because
        // Fragment.startActivity needs an attached fragment and the URI needs a number.
        if (getActivity() == null || phone == null) {
            return;
        }
        // ACTION_SENDTO with an smsto: URI targets that number, and sms_body carries the localized
        // share message.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", TX.getString(R.string.SHARE_MESSAGE_WITH_URL));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
