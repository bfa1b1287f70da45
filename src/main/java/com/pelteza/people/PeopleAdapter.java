/*
 * Backs a RecyclerView list of people. It keeps the full data in items and the rows actually shown
 * in displayedItems, which is either the same list object or a filtered copy built by filter. Each
 * row binds its names, its connection count and an avatar chosen in bindAvatar, with person
 * details looked up through the helper's cache. New data arrives through setItems, which diffs old
 * and new rows on a background thread and then sends per-row notifications, or through
 * updateItems, which compares synchronously. Search text set by filter is highlighted in bound
 * rows, and the fast scroller reads a one-letter bubble for each row.
 */
package com.pelteza.people;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.controls.RecyclerViewFastScroller;
import com.pelteza.controls.RoundedImage;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.uiutils.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerViewFastScroller.BubbleTextGetter {
    private static final String TAG = "PeopleAdapter";

    /**
     * The only type getItemViewType returns, so onCreateViewHolder inflates a person row for it.
     */
    private static final int VIEW_ITEM = 1;

    /**
     * These fields are package-private so the click handlers built in onCreateViewHolder and the
     * task in setItems can read them.
     */
    PeopleAdapter.OnPersonSelectListener selectListener;
    /**
     * Complete data set; the positions used by binding, clicks and bubbles index displayedItems,
     * never this list directly.
     */
    List<CloudPeopleItem> items;
    /**
     * Either the same object as items when no filter is applied, or a new list built by filter;
     * when they are the same object, clearItems clears one list twice.
     */
    List<CloudPeopleItem> displayedItems;
    /**
     * Last query passed to filter, or null after clearFilter; when non-empty, binding highlights
     * it and setItems re-runs the filter instead of sending per-row notifications.
     */
    String searchQuery;
    private PeopleAdapter.FilterListener filterListener;

    private PeopleAdapterHelper helper;
    private boolean inviteVisible;
    /**
     * A single span object, created once from the helper's color, reused for every highlight.
     */
    private ForegroundColorSpan highlightSpan;

    public interface OnPersonSelectListener {
        void onPersonSelected(long contactId, String name, String connections);
    }

    public interface FilterListener {
        void onEmptyResult();
        void onResultsFound();
    }

    /**
     * Looks up every child view of a person row once and applies the app typeface to the three
     * name and count labels, so binding only has to set text and visibility.
     */
    static class PeopleViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView contactNameText;
        public TextView connectionCountText;
        public SimpleDraweeView photoView;
        public RoundedImage circleImage;
        public View footerView;

        public TextView statusText;
        public TextView subtitleText;

        public TextView badgeText;

        public PeopleViewHolder(View view) {
            super(view);

            this.nameText = (TextView) view.findViewById(R.id.contactNameText);
            this.contactNameText = (TextView) view.findViewById(R.id.plusNameText);
            this.connectionCountText = (TextView) view.findViewById(R.id.connectionsCountText);

            this.photoView = (SimpleDraweeView)view.findViewById(R.id.avatarImage);
            this.circleImage = (RoundedImage) view.findViewById(R.id.circleImage);
            this.footerView = view.findViewById(R.id.bottomBorder);

            this.statusText = (TextView)view.findViewById(R.id.availableText);
            this.subtitleText = (TextView)view.findViewById(R.id.sourceText);

            this.badgeText = (TextView)view.findViewById(R.id.badgeText);

            CheckMateApp.getInstance().applyTypeface(nameText, Typeface.BOLD);
            CheckMateApp.getInstance().applyTypeface(contactNameText, Typeface.BOLD);
            CheckMateApp.getInstance().applyTypeface(connectionCountText, Typeface.NORMAL);
        }
    }

    public static class InviteFriendsViewHolder extends RecyclerView.ViewHolder {

        public TextView inviteText;

        public InviteFriendsViewHolder(View view) {
            super(view);

            this.inviteText = (TextView) view.findViewById(R.id.connectionsCountText);
        }
    }

    /**
     * displayedItems starts as the same list as items, so unfiltered positions map one-to-one.
     */
    public PeopleAdapter(PeopleAdapterHelper helper) {
        this.helper = helper;
        this.highlightSpan = new ForegroundColorSpan(this.helper.getHighlightColor());

        // init list
        this.items = new ArrayList<>();
        this.displayedItems = this.items;
    }

    /**
     * Must be set before rows are created: onCreateViewHolder attaches a click handler only when a
     * listener is present, so holders made earlier get none.
     */
    public void setOnPersonSelectListener(PeopleAdapter.OnPersonSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Checks the full list, not the filtered one, so it stays true while a search shows no rows.
     */
    public boolean hasItems() {
        return this.items != null && this.items.size() > 0;
    }

    /**
     * Read only when the last row is bound, so a change appears once that row is rebound.
     */
    public void setInviteVisible(boolean isVisible) {
        this.inviteVisible = isVisible;
    }

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Partial rebind used by setItems, which notifies avatar-only diffs with their image URI as
     * the payload. A non-null first payload reloads just the avatar through FrescoUtils, passing
     * the item's local or small photo URI as the second argument; a null payload re-runs
     * bindAvatar; no payload means a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.size() <= 0) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read; if RecyclerView merges several updates for this row,
            // the later ones are ignored.
            String imageUri = (String) payloads.get(0);

            PeopleViewHolder viewHolder = (PeopleAdapter.PeopleViewHolder) holder;
            CloudPeopleItem item = displayedItems.get(position);

            UserAvatarInfo userAvatarInfo = CheckMateApp.getInstance().getUserAvatarInfo(item.contactId, item.foundInContacts, item.contact, item.profileImageCrc32, item.isAvatar());

            if (imageUri != null) {
                // the payload carries the new image url, so only the image is rebound
                FrescoUtils.loadAvatar(imageUri, (userAvatarInfo.shouldDisplayLocal() ? userAvatarInfo.getLocalPhotoUri() : userAvatarInfo.getSmallPhotoUri()), viewHolder.photoView);
            } else {
                bindAvatar(viewHolder, userAvatarInfo, getPersonInfo(item));
            }
        }
    }

    /**
     * Full bind: avatar first, then the name labels, then the highlight, which has to come after
     * the labels because highlightMatch reads the text just set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CloudPeopleItem item = displayedItems.get(position);
        CloudPersonInfo person = getPersonInfo(item);

        UserAvatarInfo userAvatarInfo = CheckMateApp.getInstance().getUserAvatarInfo(item.contactId, item.foundInContacts, item.contact, item.profileImageCrc32, item.isAvatar());

        PeopleAdapter.PeopleViewHolder viewHolder = (PeopleAdapter.PeopleViewHolder) holder;

        this.bindAvatar(viewHolder, userAvatarInfo, person);

        // The name choice matches filter: contacts show the person's display name; others show
        // their contact name, with getName2 on a second line when a contact name exists. Both
        // branches that hide the second label must do so because a recycled row may still show it.
        if (item.foundInContacts) {
            viewHolder.nameText.setText(person.getDisplayName());
            viewHolder.contactNameText.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(item.contactName)) {
            viewHolder.nameText.setText(item.contactName);
            viewHolder.contactNameText.setText(person.getName2());
            viewHolder.contactNameText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameText.setText(person.getDisplayName());
            viewHolder.contactNameText.setVisibility(View.GONE);
        }

        // setText above replaced any earlier span, so rows bound without a query carry no leftover
        // highlight.
        if (!TextUtils.isEmpty(searchQuery)) {
            highlightMatch(viewHolder, person.getFriendName());
        }

        viewHolder.connectionCountText.setText(String.valueOf(item.connectionCount));

        // the last item's bottom border is shown only when the invite entry is visible
        if (position == (getItemCount() - 1)) {
            // INVISIBLE rather than GONE keeps the border's space in the layout.
            viewHolder.footerView.setVisibility(this.inviteVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            viewHolder.footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one avatar source in a fixed order: the local photo when it should be preferred, then
     * the small remote photo, then any local photo, then the RoundedImage filled with the person's
     * circle info, and finally the helper's placeholder. Each branch sets the visibility of both
     * image views because holders are recycled and would otherwise keep the previous row's state.
     */
    private void bindAvatar(PeopleAdapter.PeopleViewHolder holder, UserAvatarInfo userAvatarInfo, CloudPersonInfo info) {
        if (userAvatarInfo.shouldDisplayLocal()) {
            holder.circleImage.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageURI(userAvatarInfo.getLocalPhotoUri());
        } else if (userAvatarInfo.hasPhoto()) {
            holder.circleImage.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageURI(userAvatarInfo.getSmallPhotoUri());
        } else if (userAvatarInfo.hasLocalPhoto()) {
            holder.circleImage.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageURI(userAvatarInfo.getLocalPhotoUri());
        } else if (info.hasCircleInfo()) {
            holder.circleImage.setInfo(info.getCircleInfo());
            holder.circleImage.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.GONE);
        } else {
            holder.circleImage.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.photoView.setImageURI(helper.getPlaceholderUri());
        }
    }

    /**
     * Highlights the query in the first name label, preferring a match at a word start. For the
     * text "Emma Marsh" and the query "ma", " ma" is found at 4, the +1 skips the space, and
     * characters 5 to 7 ("Ma") are colored, where a plain search would have hit index 2 inside
     * "Emma". If the first label has no match, the second label is searched only when the friend
     * name argument contains the query; neither label changes when nothing matches.
     */
    private void highlightMatch(PeopleViewHolder holder, String name2) {
        int startIndex = -1;
        String text = holder.nameText.getText().toString();
        SpannableString ss = null;

        // Only the text is lower-cased, so the query matches only if it is already lower case.
        startIndex = text.toLowerCase().indexOf(" " + this.searchQuery);
        if (startIndex == -1) {
            startIndex = text.toLowerCase().indexOf(this.searchQuery);
        } else {
            startIndex = startIndex + 1;
        }

        if (startIndex != -1) {
            ss = new SpannableString(text);
            // The end index is start plus the query length, which stays inside the text because
            // indexOf found the whole query there.
            ss.setSpan(this.highlightSpan, startIndex, startIndex + this.searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameText.setText(ss);
        } else {
            if (name2 != null && name2.toLowerCase().contains(this.searchQuery)) {
                // highlight second name
                text = holder.contactNameText.getText().toString();
                startIndex = text.toLowerCase().indexOf(this.searchQuery);
                if (startIndex != -1) {
                    ss = new SpannableString(text);
                    ss.setSpan(this.highlightSpan, startIndex, startIndex + this.searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contactNameText.setText(ss);
                }
            }
        }
    }

    /**
     * Clears the full and displayed lists in place and redraws every row.
     */
    public void clearItems() {
        this.items.clear();
        this.displayedItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns the helper's cached info for the contact and builds it from this item only on a
     * miss. Later items with the same contactId get the first cached object until the helper's
     * cache is cleared.
     */
    private CloudPersonInfo getPersonInfo(CloudPeopleItem item) {
        CloudPersonInfo person = this.helper.getPersonInfo(item.contactId);

        if (person == null) {
            person = new CloudPersonInfo(item);

            // cache the created info
            this.helper.cachePersonInfo(item.contactId, person);
        }

        return person;
    }

    /**
     * Click handlers read the position at click time via getAdapterPosition and skip NO_POSITION,
     * which RecyclerView reports when the row no longer maps to an adapter position. Name and
     * count come from the bound labels, so the listener receives the text as displayed.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_people_item, parent, false);

            final PeopleViewHolder holder1 = new PeopleViewHolder(v);
            holder = holder1;

            if (this.selectListener != null) {
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder1.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            CloudPeopleItem item = displayedItems.get(position);
                            String name = holder1.nameText.getText().toString();
                            String connections = holder1.connectionCountText.getText().toString();
                            selectListener.onPersonSelected(item.contactId, name, connections);
                        }
                    }
                });
            }
        }
        else {
           View v = LayoutInflater.from(parent.getContext())
                   .inflate(R.layout.view_invite_more_people_item, parent, false);

           holder = new InviteFriendsViewHolder(v);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        return this.displayedItems.size();
    }


    /**
     * Replaces the data asynchronously. A copy of the current displayed rows is taken on the
     * calling thread, the AsyncTask compares it with newItems in the background, and applyDiffs
     * runs back on the main thread to swap lists and notify. newItems itself becomes the adapter's
     * list, not a copy.
     */
    public void setItems(final List<CloudPeopleItem> newItems) {
        // Copied so that later in-place changes to displayedItems, such as clearItems, do not
        // reach the background comparison.
        final List<CloudPeopleItem> oldItems = new ArrayList<>(displayedItems);
        AsyncTask<Void, Void, List<PeopleAdapter.DataDiff>> task =
                new AsyncTask<Void, Void, List<PeopleAdapter.DataDiff>>() {

            @Override
            protected List<DataDiff> doInBackground(Void... params) {
                return computeDiffs(params);
            }

            @Override
            protected void onPostExecute(List<DataDiff> diffs) {
                applyDiffs(diffs);
            }

            // Compares row by row up to the old size; rows beyond the shorter list produce no diff
            // and are handled as tail inserts or removals in applyDiffs. For the same contact, an
            // avatar change means a different image CRC (null counts as empty) and a connection
            // change a different count. A different contact at that index forces connectionChanged
            // so the row gets a full rebind instead of a payload update.
            protected List<PeopleAdapter.DataDiff> computeDiffs(Void... params) {
                List<PeopleAdapter.DataDiff> diffs = new ArrayList<>();

                for (int i = 0; i < oldItems.size(); i++) {
                    try {
                        CloudPeopleItem oldItem = oldItems.get(i);
                        CloudPeopleItem newItem = (i < newItems.size() ? newItems.get(i) : null);

                        if (newItem != null) {
                            boolean imageUrlChanged = false;
                            PeopleAdapter.DataDiff diff = new DataDiff(i);
                            if (oldItem.contactId == newItem.contactId) {
                                String oldCrc = oldItem.profileImageCrc32 != null ? oldItem.profileImageCrc32 : "";
                                String newCrc = (newItem.profileImageCrc32 != null ? newItem.profileImageCrc32 : "");

                                imageUrlChanged = !oldCrc.equals(newCrc);

                                // the image url is passed as payload so only the avatar is rebound
                                if (imageUrlChanged) {
                                    // The payload URI is built from the old item's contact and
                                    // CRC: the local photo when the old item is an avatar with a
                                    // local photo, otherwise the app's avatar URL.
                                    UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getAvatarInfo(oldItem.contactId);

                                    if (oldItem.isAvatar && avatarInfo.hasLocalPhoto()) {
                                        diff.setImageUri(avatarInfo.getLocalPhotoUri().toString());
                                    } else {
                                        diff.setImageUri(CheckMateApp.getInstance().getAvatarUrl(oldItem.contactId, oldCrc));
                                    }
                                }

                                diff.avatarChanged = imageUrlChanged;
                                diff.connectionChanged = (oldItem.connectionCount != newItem.connectionCount);
                            } else {
                                diff.connectionChanged = true;
                            }

                            if (diff.hasChanges()) {
                                diffs.add(diff);
                            }
                        }
                    } catch (Exception ex) {
                        // An exception in one row is printed and that row skipped, so the
                        // remaining rows are still compared.
                        ex.printStackTrace();
                    }
                }

                return diffs;
            }

            // Runs on the main thread. count and startIndex come from items as it is before
            // replacement: old 5 and new 8 give count 3 and notifyItemRangeInserted(5, 3); old 5
            // and new 3 give count -2 and notifyItemRangeRemoved(3, 2); old 5 and new 4 give
            // notifyItemRemoved(4).
            protected void applyDiffs(List<DataDiff> diffs) {
                int count = newItems.size() - items.size();
                int startIndex = items.size();

                items = newItems;

                // With a search active the filter is rebuilt from the new list and its
                // notifyDataSetChanged replaces all per-row notifications, so the diffs go unused.
                if (!TextUtils.isEmpty(searchQuery)) {
                    filter(searchQuery);
                } else {
                    displayedItems = items;

                    if (diffs.size() > 0) {
                        for (DataDiff diff : diffs) {
                            // An avatar-only change passes the image URI as the payload so the
                            // three-argument onBindViewHolder reloads just the picture; any other
                            // change triggers a full rebind.
                            if (diff.isAvatarOnlyChanged()) {
                                notifyItemChanged(diff.position, diff.imageUri);
                            } else {
                                Log.v(TAG, "Notify item data changed");
                                notifyItemChanged(diff.position);
                            }
                        }
                    }

                    if (count > 0) {
                        if (count == 1) {
                            notifyItemInserted(startIndex);
                        } else {
                            notifyItemRangeInserted(startIndex, count);
                        }
                    } else if (count < 0) {
                        if (count == -1) {
                            notifyItemRemoved(startIndex - 1);
                        } else {
                            notifyItemRangeRemoved(startIndex + count, -count);
                        }
                    }
                }
            }
        };

        // AsyncTask.execute has to be called on the main thread, which is also where onPostExecute
        // runs.
        task.execute();
    }

    /**
     * Synchronous variant without avatar diffing: only rows whose contact differs at the same
     * index are rebound, plus tail inserts or removals computed as in setItems, and rows keeping
     * the same contact are not notified. displayedItems is reset to the full list even while
     * searchQuery is set. An empty adapter gets one full refresh instead.
     */
    public void updateItems(List<CloudPeopleItem> newItems) {
        if (this.items.size() > 0) {
            int startIndex = this.items.size();
            List<CloudPeopleItem> oldItems = this.items;
            int count = newItems.size() - oldItems.size();

            // update always with items
            this.items = newItems;
            this.displayedItems = this.items;

            for (int i = 0; i < oldItems.size(); i++) {
                CloudPeopleItem newItem = (i < newItems.size() ? newItems.get(i) : null);
                if (newItem != null && oldItems.get(i).contactId != newItem.contactId) {
                    notifyItemChanged(i);
                }
            }

            if (count > 0) {
                if (count == 1) {
                    notifyItemInserted(startIndex);
                } else {
                    notifyItemRangeInserted(startIndex, count);
                }
            } else if (count == -1) {
                notifyItemRemoved(startIndex - 1);
            } else if (count < -1) {
                notifyItemRangeRemoved(startIndex + count, -count);
            }
        } else {
            this.items = newItems;
            this.displayedItems = this.items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds displayedItems from the full list. A row matches when its shown name, chosen as in
     * onBindViewHolder, or its friend name, lowercased, starts with the query or contains a space
     * followed by it: "jo" matches "john smith" and "mary jones" but not "major". An empty query
     * matches every row, since any string starts with it. Using getPersonInfo here fills the
     * helper cache for every item.
     */
    public void filter(String query) {
        this.searchQuery = query;

        String searchQuery2 = " " + this.searchQuery;
        List<CloudPeopleItem> filteredItems = new ArrayList<>();
        for (CloudPeopleItem item : items) {
            String firstName = "";
            CloudPersonInfo person = this.getPersonInfo(item);

            if (item.foundInContacts) {
                firstName = person.getDisplayName().toLowerCase();
            } else {
                if (!TextUtils.isEmpty(item.contactName)) {
                    firstName = item.contactName.toLowerCase();
                } else {
                    firstName = person.getDisplayName().toLowerCase();
                }
            }

            if (firstName.startsWith(this.searchQuery)) {
                filteredItems.add(item);
            }
            else if (firstName.contains(searchQuery2)) {
                filteredItems.add(item);
            } else {
                String friendName = person.getFriendName();
                if (friendName != null &&
                        (friendName.toLowerCase().startsWith(this.searchQuery) ||
                                friendName.toLowerCase().contains(searchQuery2))) {
                    filteredItems.add(item);
                }
            }
        }

        this.displayedItems = filteredItems;

        // The listener hears about an empty or non-empty result before the data-set change is
        // notified.
        if (this.filterListener != null) {
            if (this.displayedItems.size() == 0) {
                this.filterListener.onEmptyResult();
            } else {
                this.filterListener.onResultsFound();
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Drops the query and shows the full list again, so later binds apply no highlight.
     */
    public void clearFilter() {
        this.searchQuery = null;
        this.displayedItems = this.items;
        this.notifyDataSetChanged();
    }

    /**
     * Gives the fast scroller the first letter of the cached display name, or of contactName when
     * no info is cached, and an empty string when neither exists. getInitial reads the cache
     * directly and never creates entries.
     */
    @Override
    public String getBubbleText(int position) {

        CloudPeopleItem item = this.displayedItems.get(position);

        String bubbleText = getInitial(item.contactId);
        if (bubbleText.length() == 0) {
            if (!TextUtils.isEmpty(item.contactName)) {
                bubbleText += item.contactName.charAt(0);
            }
        }

        return bubbleText;
    }

    private String getInitial(long contactId) {
        CloudPersonInfo info = this.helper.getPersonInfo(contactId);

        String text = "";

        if (info == null) {
            return text;
        }

        text += info.getDisplayName().charAt(0);

        return text;
    }

    /**
     * Per-position result of the background comparison; only diffs with at least one flag set are
     * kept, and the avatar-only case selects payload rebinding.
     */
    static class DataDiff {
        public int position;
        public boolean avatarChanged;
        public boolean connectionChanged;
        public String imageUri;

        public DataDiff(int position) {
            this.position = position;
        }

        public boolean isAvatarOnlyChanged() {
            return avatarChanged && !connectionChanged;
        }

        public boolean hasChanges() {
            return avatarChanged || connectionChanged;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }
    }
}
