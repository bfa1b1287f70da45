/*
 * Shows up to nine friends in a RecyclerView, pairing each CloudPeopleItem with the
 * CloudPersonInfo at the same index in a second list. Each row gets a name and one avatar. The
 * avatar is either a photo in a SimpleDraweeView or a RoundedImage built from the person's circle
 * info, as the UserAvatarInfo from CheckMateApp decides. Both lists are held by reference, so they
 * must stay aligned index for index and be at least as long as the shown count.
 */
package com.pelteza.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.UserAvatarInfo;

import java.util.List;

import android.widget.TextView;
import com.pelteza.controls.RoundedImage;
import com.facebook.drawee.view.SimpleDraweeView;

public class FriendsDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Drives the row count, and the entry at each position supplies the keys for the avatar
     * lookup.
     */
    private List<CloudPeopleItem> peopleItems;
    /**
     * Read at the same positions as peopleItems, for the display name and the fallback circle
     * avatar.
     */
    private List<CloudPersonInfo> personInfos;

    public FriendsDialogAdapter(List<CloudPeopleItem> peopleItems, List<CloudPersonInfo> personInfos) {
        this.peopleItems = peopleItems;
        this.personInfos = personInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout with attachToRoot false, because RecyclerView attaches the
        // returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2130968672, parent, false);
        return new FriendsDialogAdapter.FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates FriendViewHolder, so this cast always holds.
        FriendsDialogAdapter.FriendViewHolder friendViewHolder = (FriendsDialogAdapter.FriendViewHolder)holder;
        CloudPeopleItem user = peopleItems.get(position);
        CloudPersonInfo person = personInfos.get(position);

        // foundInContacts is compared through Boolean.TRUE.equals, so a null value counts as false
        // instead of throwing on unboxing.
        UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getUserAvatarInfo(user.contactId, Boolean.TRUE.equals(user.foundInContacts), user.contact, user.profileImageCrc32, user.isAvatar());
        // Resets the drawee hierarchy so a recycled row does not keep the previous friend's image
        // state.
        friendViewHolder.avatarImage.getHierarchy().reset();

        // Cases are checked in order: a preferred local photo, then the small remote photo, then
        // any local photo, then the circle fallback. Each branch leaves exactly one of the two
        // avatar views visible, and INVISIBLE keeps the hidden one's space in the layout.
        if (avatarInfo.shouldDisplayLocal()) {

            friendViewHolder.circleAvatar.setVisibility(View.INVISIBLE);
            friendViewHolder.avatarImage.setVisibility(View.VISIBLE);
            friendViewHolder.avatarImage.setImageURI(avatarInfo.getLocalPhotoUri());

        }
        else if (avatarInfo.hasPhoto()) {

            friendViewHolder.circleAvatar.setVisibility(View.INVISIBLE);
            friendViewHolder.avatarImage.setVisibility(View.VISIBLE);
            friendViewHolder.avatarImage.setImageURI(avatarInfo.getSmallPhotoUri());

        }
        else if (avatarInfo.hasLocalPhoto()) {
            friendViewHolder.circleAvatar.setVisibility(View.INVISIBLE);
            friendViewHolder.avatarImage.setVisibility(View.VISIBLE);
            friendViewHolder.avatarImage.setImageURI(avatarInfo.getLocalPhotoUri());
        }
        else {

            friendViewHolder.avatarImage.setVisibility(View.INVISIBLE);
            friendViewHolder.circleAvatar.setVisibility(View.VISIBLE);
            friendViewHolder.circleAvatar.setInfo(person.getCircleInfo());

        }

        friendViewHolder.nameText.setText(person.getDisplayName());

    }

    @Override
    public int getItemCount() {
        // Caps the list at nine rows: 12 people give 9, 4 people give 4, and a null list gives 0.
        return peopleItems == null ? 0 : peopleItems.size() <= 9 ? peopleItems.size() : 9;
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarImage;
        public RoundedImage circleAvatar;
        public TextView nameText;

        public FriendViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(2131820820);
            avatarImage = (SimpleDraweeView)view.findViewById(2131820686);
            circleAvatar = (RoundedImage)view.findViewById(2131821003);
        }
    }
}
