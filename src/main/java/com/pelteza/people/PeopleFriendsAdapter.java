/*
 * Feeds a RecyclerView with a list of friend rows and narrows it as the user types. The full list
 * lives in items and the shown subset in filteredItems; filter rebuilds filteredItems and stores
 * the text through setQuery, and onBindViewHolder reads that text again to colour the matched part
 * of each name. Rows for app users show a message count and an avatar chosen by bindFriendPhoto,
 * other contacts show their number and an invite label, and a null entry stands for an
 * invite-friends row. Selections go out through OnFriendSelectedListener, and the fast scroller
 * reads a row's first letter through getBubbleText.
 */
package com.pelteza.people;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.app.Utils;
import com.pelteza.controls.RecyclerViewFastScroller;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.PeopleFriendsItem;
import com.pelteza.models.UserAvatarInfo;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelteza.controls.RoundedImage;
import com.pelteza.localization.TX;
import com.facebook.drawee.view.SimpleDraweeView;

public class PeopleFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerViewFastScroller.BubbleTextGetter {
    /**
     * getItemViewType reports only TYPE_FRIEND_ITEM, so onBindViewHolder can cast every holder it
     * receives to PeopleFriendViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FRIEND_ITEM = 1;

    PeopleFriendsAdapter.OnFriendSelectedListener listener;
    private PeopleAdapterHelper helper;
    /**
     * Full list; filteredItems is what the adapter shows and counts, and filter narrows it from
     * either this list or its own previous content.
     */
    private List<PeopleFriendsItem> items;
    private List<PeopleFriendsItem> filteredItems;
    /**
     * One span instance in the helper's highlight colour, reused for every highlighted name.
     */
    private ForegroundColorSpan highlightSpan;
    /**
     * Per-adapter cache of circle images keyed by phone-book contact id, so rebinding a recycled
     * row reuses the same info object.
     */
    private LongSparseArray<CircleImageInfo> circleInfoCache;
    /**
     * Header view height in pixels, converted once from 48 dp at construction.
     */
    private int headerHeight;
    /**
     * query is the current filter text, null when there is none; spacedQuery is the same text
     * after one space, used to match the start of a later word in a name.
     */
    private String query;
    private String spacedQuery;

    public PeopleFriendsAdapter(PeopleAdapterHelper helper,
                                PeopleFriendsAdapter.OnFriendSelectedListener listener) {
        // Starts from an empty list, which the other constructor turns into a single null invite
        // row.
        this(new ArrayList<PeopleFriendsItem>(), helper, listener);
    }

    public PeopleFriendsAdapter(List<PeopleFriendsItem> items,
                                PeopleAdapterHelper helper,
                                PeopleFriendsAdapter.OnFriendSelectedListener listener) {
        // An empty list gets one null entry, which binds as the invite-friends row; the caller's
        // own list receives it.
        if (items.size() == 0) {
            items.add(null);
        }
        this.items = items;
        // The shown list starts as a copy, so later filtering never changes items.
        this.filteredItems = new ArrayList<>(this.items);
        this.helper = helper;
        this.listener = listener;
        circleInfoCache = new LongSparseArray<>();
        highlightSpan = new ForegroundColorSpan(helper.getHighlightColor());
        headerHeight = Utils.dpToPx(CheckMateApp.getInstance(), 48);
    }

    /**
     * Both fields point at the same list here; filter later replaces filteredItems with a new
     * list, so items stays intact. Unlike the constructor, an empty list gets no null invite row.
     */
    public void setItems(List<PeopleFriendsItem> items) {
        this.items = items;
        this.filteredItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_FRIEND_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // A header holder is a bare View of full width and headerHeight.
        if (viewType == TYPE_HEADER) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, headerHeight));
            viewHolder = new PeopleFriendsAdapter.HeaderViewHolder(view);
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.people_item, parent, false);
            viewHolder = new PeopleFriendsAdapter.PeopleFriendViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PeopleFriendsAdapter.PeopleFriendViewHolder peopleHolder = (PeopleFriendsAdapter.PeopleFriendViewHolder) viewHolder;

        // A null entry is the invite-friends row: only the invite layout and its divider are
        // shown.
        final PeopleFriendsItem item = filteredItems.get(position);
        if (item == null) {
            // invite friends
            peopleHolder.contentLayout.setVisibility(View.GONE);
            peopleHolder.inviteLayout.setVisibility(View.VISIBLE);
            peopleHolder.inviteDivider.setVisibility(View.VISIBLE);
        } else {
            // Every branch sets visibility and listeners explicitly, because holders are recycled
            // and would otherwise keep the state of the row they showed before.
            peopleHolder.inviteDivider.setVisibility(View.GONE);
            peopleHolder.contentLayout.setVisibility(View.VISIBLE);

            peopleHolder.nameView.setText(item.getName());
            // Contacts who are not users show their formatted number and an invite label; both the
            // label and the whole row report the raw number with didJoin false.
            if (!item.isUser()) {
                peopleHolder.numberView.setVisibility(View.VISIBLE);
                peopleHolder.numberView.setText(item.getFormattedNumber());

                peopleHolder.inviteLabel.setVisibility(View.VISIBLE);
                peopleHolder.countView.setVisibility(View.GONE);
                peopleHolder.inviteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFriendSelected(item.getContactId(), item.getName(),
                                item.getRawNumber(), false);
                    }
                });
                peopleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFriendSelected(item.getContactId(), item.getName(),
                                item.getRawNumber(), false);
                    }
                });

                peopleHolder.avatarImage.setVisibility(View.VISIBLE);
                // Clears any error placeholder bindFriendPhoto left on a recycled holder before
                // the phone-book photo is loaded.
                peopleHolder.avatarImage.getHierarchy().setPlaceholderImage((Drawable) null);
                // The photo is looked up by the valid number, while clicks on this row report the
                // raw number.
                peopleHolder.avatarImage.setImageURI(PhoneResolver.getPhotoUriByPhone(item.getValidNumber()));

                // The circle image is keyed by the phone-book contact id rather than the contact
                // id passed to the listener, and is shown alongside the avatar image.
                CircleImageInfo circleInfo = getCircleImageInfo(item.getPhoneBookContactId(), item.getName());
                peopleHolder.circleImage.setInfo(circleInfo);
                peopleHolder.circleImage.setVisibility(View.VISIBLE);
            } else {
                // App users show the message count instead of the number and invite label.
                peopleHolder.numberView.setVisibility(View.GONE);
                peopleHolder.inviteLabel.setVisibility(View.GONE);
                peopleHolder.countView.setVisibility(View.VISIBLE);
                peopleHolder.countView.setText(String.valueOf(item.getCount()));

                // Drops the label listener this holder may carry from a non-user row, since the
                // label is now hidden.
                peopleHolder.inviteLabel.setOnClickListener(null);
                // Users report their valid number with didJoin true.
                peopleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFriendSelected(item.getContactId(), item.getName(),
                                item.getValidNumber(), true);
                    }
                });

                bindFriendPhoto(peopleHolder, item);
            }

            // A prefix match colours the first query.length() characters; otherwise the match must
            // follow a space. Example: name Anna Lee with query le gives the lowercased name with
            // " le" at index 4, so characters 5 to 7 are coloured, showing Le. With no match the
            // plain name set above stays.
            if (!TextUtils.isEmpty(query)) {
                String itemText = item.getName().toLowerCase();
                if (itemText.startsWith(query)) {
                    SpannableString hl = new SpannableString(item.getName());
                    hl.setSpan(highlightSpan, 0, query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    peopleHolder.nameView.setText(hl);
                } else {
                    int nameIndex = itemText.indexOf(spacedQuery);
                    if (nameIndex != -1) {
                        // skip the leading space of the matched word
                        int start = nameIndex + 1;
                        SpannableString hl = new SpannableString(item.getName());
                        hl.setSpan(highlightSpan, start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        peopleHolder.nameView.setText(hl);
                    }
                }
            }

            // The invite layout is also shown under the last row of the filtered list, so the
            // invite entry stays at the end whatever the filter leaves.
            peopleHolder.inviteLayout.setVisibility(position == filteredItems.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks one avatar source by priority: a local photo the avatar info says to display, then the
     * small remote photo, then any local photo, then the cached circle info, and finally the
     * helper's placeholder URI. Only the circle case hides the avatar image; the others hide the
     * circle image.
     */
    private void bindFriendPhoto(PeopleFriendsAdapter.PeopleFriendViewHolder holder, PeopleFriendsItem item) {
        // Also fills the helper's person cache on first use for this contact.
        CloudPersonInfo cloudPersonInfo = getCloudPersonInfo(item.getContactId(), item.getValidNumber(), null,
                item.getName(), item.getCrc(), item.isAvatar());
        UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getUserAvatarInfo(item.getContactId(),
                                                                      true,
                                                                      item.getValidNumber(),
                                                                      item.getCrc(),
                                                                      item.isAvatar());
        if (avatarInfo.shouldDisplayLocal()) {
            holder.circleImage.setVisibility(View.GONE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.setImageURI(avatarInfo.getLocalPhotoUri());
        } else if (avatarInfo.hasPhoto()) {
            holder.circleImage.setVisibility(View.GONE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            // The remote and fallback local photos get an error placeholder; the first branch
            // keeps whatever placeholder the hierarchy already has.
            holder.avatarImage.getHierarchy().setPlaceholderImage(R.drawable.ic_error_placeholder);
            holder.avatarImage.setImageURI(avatarInfo.getSmallPhotoUri());
        } else if (avatarInfo.hasLocalPhoto()) {
            holder.circleImage.setVisibility(View.GONE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.getHierarchy().setPlaceholderImage(R.drawable.ic_error_placeholder);
            holder.avatarImage.setImageURI(avatarInfo.getLocalPhotoUri());
        } else if (cloudPersonInfo.hasCircleInfo()) {
            holder.avatarImage.getHierarchy().setPlaceholderImage((Drawable) null);
            holder.circleImage.setInfo(cloudPersonInfo.getCircleInfo());
            holder.circleImage.setVisibility(View.VISIBLE);
            holder.avatarImage.setVisibility(View.GONE);
        } else {
            holder.avatarImage.getHierarchy().setPlaceholderImage((Drawable) null);
            holder.circleImage.setVisibility(View.GONE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.setImageURI(helper.getPlaceholderUri());
        }
    }

    /**
     * Rebuilds filteredItems for text. When text extends the previous query, e.g. jo then joh,
     * only the previous matches are searched, since a name not matching jo cannot match joh; any
     * other change searches the full list. The name is lowercased but text is compared as given.
     */
    public void filter(String text) {
        List<PeopleFriendsItem> filterItems = null;
        // query still holds the previous text at this point; setQuery below replaces it.
        if (query == null || query.length() >= text.length() || !text.startsWith(query)) {
            filterItems = items;
        } else {
            filterItems = filteredItems;
        }

        filteredItems = new ArrayList<>();
        // Empty text clears the query and restores every item, including a null invite row.
        if (text.length() == 0) {
            setQuery(null);
            filteredItems.addAll(items);
        } else {
            setQuery(text);
            for (PeopleFriendsItem item : filterItems) {
                // Null entries and nameless items never pass a non-empty filter, so a null invite
                // row is dropped while searching.
                if (item != null && item.getName() != null) {
                    String itemText = item.getName().toLowerCase();
                    // A match is either the start of the name or the start of any word after a
                    // space.
                    if (itemText.startsWith(text) || itemText.contains(spacedQuery)) {
                        filteredItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Returns the helper's cached person for contactId, creating and caching one on first request;
     * later calls return the cached object and ignore the other arguments.
     */
    private CloudPersonInfo getCloudPersonInfo(long contactId, String contact, String image, String contactName,
                                               String crc, boolean isAvatar) {
        CloudPersonInfo person = helper.getPersonInfo(contactId);
        if (person == null) {
            person = new CloudPersonInfo(contactId, true, contact, image, contactName, crc, isAvatar);
            helper.cachePersonInfo(contactId, person);
        }
        return person;
    }

    /**
     * Same pattern on this adapter's own cache; the name from the first call for an id is kept.
     */
    private CircleImageInfo getCircleImageInfo(long contactId, String name) {
        CircleImageInfo circleInfo = circleInfoCache.get(contactId);
        if (circleInfo == null) {
            circleInfo = new CircleImageInfo(contactId, name, false);
            circleInfoCache.put(contactId, circleInfo);
        }
        return circleInfo;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public String getBubbleText(int position) {
        PeopleFriendsItem item = filteredItems.get(position);
        if (item == null || TextUtils.isEmpty(item.getName())) {
            return "";
        }
        if (position == 0) {
            return "" + filteredItems.get(0).getName().charAt(0);
        }
        return "" + filteredItems.get(position).getName().charAt(0);
    }

    /**
     * A null query clears both forms; otherwise spacedQuery gets a leading space so indexOf and
     * contains find matches only at the start of a word after the first.
     */
    public void setQuery(String query) {
        if (query == null) {
            this.query = null;
            this.spacedQuery = null;
        } else {
            this.query = query;
            this.spacedQuery = " " + this.query;
        }
    }

        static class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        static class InviteFriendsViewHolder extends RecyclerView.ViewHolder {

            protected InviteFriendsViewHolder() {
                super(null);
            }
        }

        /**
         * didJoin is true for app users, whose valid number is passed, and false for other
         * contacts, whose raw number is passed.
         */
        public interface OnFriendSelectedListener {
            void onFriendSelected(long contactId, String name, String phone, boolean didJoin);
        }

        static class PeopleFriendViewHolder extends RecyclerView.ViewHolder {
            public TextView    nameView;
            public TextView    numberView;
            public TextView    countView;
            public SimpleDraweeView avatarImage;
            public RoundedImage circleImage;
            public TextView    inviteLabel;
            public RelativeLayout inviteLayout;
            public View        contentLayout;
            public View        inviteDivider;

            /**
             * Looks up every row view once and wires the invite layout, present in each row, to
             * open the share intent; its label text comes from the localized strings.
             */
            public PeopleFriendViewHolder(View view) {
                super(view);
                contentLayout = view.findViewById(R.id.content_layout);
                nameView = (TextView)view.findViewById(R.id.people_item_name);
                numberView = (TextView)view.findViewById(R.id.people_item_number);
                countView = (TextView)view.findViewById(R.id.people_item_message_count);
                avatarImage = (SimpleDraweeView)view.findViewById(R.id.people_item_avatar_image);
                circleImage = (RoundedImage)view.findViewById(R.id.people_item_circle_image);
                inviteLabel = (TextView)view.findViewById(R.id.people_item_invite_label);
                inviteLayout = (RelativeLayout) view.findViewById(R.id.invite_layout);
                inviteDivider = view.findViewById(R.id.invite_layout_divider);

                inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.shareByIntent(v.getContext());
                    }
                });
                TextView nativeNameView = (TextView) inviteLayout.findViewById(R.id.people_native_item_name);
                nativeNameView.setText(TX.getString(R.string.general_invite_friends));

                // Names and numbers are bold, the message count normal.
                CheckMateApp.getInstance().applyTypeface(nameView, Typeface.BOLD);
                CheckMateApp.getInstance().applyTypeface(numberView, Typeface.BOLD);
                CheckMateApp.getInstance().applyTypeface(countView, Typeface.NORMAL);
            }
        }
}
