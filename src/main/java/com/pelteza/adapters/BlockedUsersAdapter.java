/*
 * Shows a list of UserInfo records as RecyclerView rows, each with an avatar or circle graphic, a
 * name and an optional subtitle. On each bind it takes a CloudPersonInfo from a cache keyed by
 * contactId, asks the app singleton for avatar info, and chooses which of two image views to show.
 * Row taps, and removal of the final user, go to OnBlockedUserClickedListener. The users list is
 * held by reference, so removeUser also shrinks the caller's list.
 */
package com.pelteza.adapters;

import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.models.UserInfo;

import java.util.List;

import android.graphics.Typeface;
import android.widget.TextView;
import com.pelteza.controls.RoundedImage;
import com.facebook.drawee.view.SimpleDraweeView;

public class BlockedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Whether the last row shows its divider line; every other row always shows one.
     */
    private boolean showFooter;
    private List<UserInfo> users;
    /**
     * CloudPersonInfo objects keyed by UserInfo.contactId, built once per id and reused on later
     * binds; nothing here ever removes an entry, removeUser included.
     */
    private LongSparseArray<CloudPersonInfo> cloudInfoCache;
    /**
     * Called without a null check on a row tap and when the list becomes empty.
     */
    BlockedUsersAdapter.OnBlockedUserClickedListener listener;

    public BlockedUsersAdapter(final List<UserInfo> users, BlockedUsersAdapter.OnBlockedUserClickedListener listener) {
        this.users = users;
        cloudInfoCache = new LongSparseArray<>();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blocked_user_row, viewGroup, false);
        return new BlockedUsersAdapter.BlockedUserHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BlockedUsersAdapter.BlockedUserHolder blockedUserViewHolder = (BlockedUsersAdapter.BlockedUserHolder) viewHolder;

        final UserInfo userInfo = users.get(position);
        final CloudPersonInfo personInfo = getCloudPersonInfo(userInfo);
        // Boolean.TRUE.equals yields true only for a true value, so a null foundInContacts passes
        // false.
        UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getUserAvatarInfo(userInfo.contactId, Boolean.TRUE.equals(userInfo.foundInContacts), userInfo.contact, userInfo.profileImageCrc32, userInfo.isAvatar());

        // The first matching source wins: the local photo when shouldDisplayLocal, then the small
        // remote photo, then any local photo, and only then the circle graphic or a blank photo
        // view. Each branch sets the visibility of both views because holders are recycled and may
        // still carry another row's state.
        if (avatarInfo.shouldDisplayLocal()) {
            blockedUserViewHolder.circleView.setVisibility(View.GONE);
            blockedUserViewHolder.photoView.setVisibility(View.VISIBLE);
            blockedUserViewHolder.photoView.setImageURI(avatarInfo.getLocalPhotoUri());
        } else if (avatarInfo.hasPhoto()) {
            blockedUserViewHolder.circleView.setVisibility(View.GONE);
            blockedUserViewHolder.photoView.setVisibility(View.VISIBLE);
            blockedUserViewHolder.photoView.setImageURI(avatarInfo.getSmallPhotoUri());
        } else if (avatarInfo.hasLocalPhoto()) {
            blockedUserViewHolder.circleView.setVisibility(View.GONE);
            blockedUserViewHolder.photoView.setVisibility(View.VISIBLE);
            blockedUserViewHolder.photoView.setImageURI(avatarInfo.getLocalPhotoUri());
        } else {
            if (personInfo.hasCircleInfo()) {
                blockedUserViewHolder.circleView.setInfo(personInfo.getCircleInfo());
                blockedUserViewHolder.circleView.setVisibility(View.VISIBLE);
                blockedUserViewHolder.photoView.setVisibility(View.GONE);
            } else {
                blockedUserViewHolder.circleView.setVisibility(View.GONE);
                blockedUserViewHolder.photoView.setVisibility(View.VISIBLE);
                // Passing null clears any image left from a recycled row; the (Uri) cast selects
                // the Uri overload of setImageURI.
                blockedUserViewHolder.photoView.setImageURI((Uri) null);
            }
        }

        // A user found in contacts shows only the display name. Otherwise a non-empty contactName
        // becomes the title, with getName2 as the subtitle. A null or empty contactName falls back
        // to the display name alone.
        if (userInfo.foundInContacts) {
            blockedUserViewHolder.nameView.setText(personInfo.getDisplayName());
            blockedUserViewHolder.subtitleView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(userInfo.contactName)) {
            blockedUserViewHolder.nameView.setText(userInfo.contactName);
            blockedUserViewHolder.subtitleView.setText(personInfo.getName2());
            blockedUserViewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            blockedUserViewHolder.nameView.setText(personInfo.getDisplayName());
            blockedUserViewHolder.subtitleView.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so the click reports the user and the name
        // bound to this position, not those of the row the holder showed before.
        blockedUserViewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUserClicked(userInfo, personInfo.getDisplayName());
                    }
                }
        );

        // Example: with 3 users, positions 0 and 1 always show the divider, and position 2 shows
        // it only when showFooter is true.
        if (position == users.size()-1) {
            blockedUserViewHolder.dividerView.setVisibility(showFooter ? View.VISIBLE : View.GONE);
        } else {
            blockedUserViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row so the last row's divider picks up the new
     * flag.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first user whose contactId matches, then returns at once, so the loop never
     * runs on against its cached size after the list has shrunk. notifyItemRemoved animates just
     * that row away. The listener hears onListEmpty only when this removal empties the list. An
     * unknown id changes nothing.
     */
    public void removeUser(final long contactId) {
        for (int i=0,size=users.size(); i<size; i++) {
            if (users.get(i).contactId == contactId) {
                users.remove(i);
                notifyItemRemoved(i);
                if (users.size() == 0) {
                    listener.onListEmpty();
                }
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Builds a CloudPersonInfo lazily for each contactId, so two users with the same contactId
     * share one object.
     */
    private CloudPersonInfo getCloudPersonInfo(final UserInfo userInfo) {
        CloudPersonInfo info = cloudInfoCache.get(userInfo.contactId);
        if (info == null) {
            info = new CloudPersonInfo(userInfo);
            cloudInfoCache.put(userInfo.contactId, info);
        }
        return info;
    }

    /**
     * Looks up the child views once per inflated row and makes the title and subtitle bold, so
     * binding only sets content and visibility.
     */
    static class BlockedUserHolder extends RecyclerView.ViewHolder {
        public TextView actionView;
        public View dividerView;
        public TextView nameView;
        public RoundedImage circleView;
        public TextView detailView;
        public SimpleDraweeView photoView;
        public TextView subtitleView;
        public TextView extraView;

        public BlockedUserHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.row_title);
            subtitleView = (TextView) itemView.findViewById(R.id.row_subtitle);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.user_photo);
            circleView = (RoundedImage) itemView.findViewById(R.id.circle_view);
            dividerView = itemView.findViewById(R.id.divider_line);
            detailView = (TextView) itemView.findViewById(R.id.detail_view);
            extraView = (TextView) itemView.findViewById(R.id.extra_view);
            actionView = (TextView) itemView.findViewById(R.id.action_view);

            CheckMateApp.getInstance().applyTypeface(nameView, Typeface.BOLD);
            CheckMateApp.getInstance().applyTypeface(subtitleView, Typeface.BOLD);
        }
    }

    /**
     * onUserClicked gets the display name of the cached CloudPersonInfo; onListEmpty fires after
     * removeUser deletes the last entry.
     */
    public interface OnBlockedUserClickedListener {
        void onUserClicked(final UserInfo userInfo, final String displayName);
        void onListEmpty();
    }
}
