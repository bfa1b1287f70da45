/*
 * Fills the home card that shows a horizontal row of people, one column per list entry. Each
 * column shows an avatar and a one-line name. The avatar is chosen in this order: a photo from the
 * app's avatar info, a circle built from the person's data, or the default avatar image. The
 * holder is recycled, so each call to showFriends clears and rebuilds the row. With a null or
 * empty list the whole card is hidden.
 */
package com.pelteza.home.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.RoundedImage;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPersonInfo;
import com.pelteza.models.UserAvatarInfo;

import java.util.List;

/**
 * Home card "friends around": a row with the top people of the user's network (photo or initials
 * circle, and name). Its header leads to the People tab.
 */
public class FriendsAroundHolder extends RecyclerView.ViewHolder {

    /**
     * Header of the card; its text is set again on every bind.
     */
    public TextView headerText;
    /**
     * Row that receives one vertical column per person.
     */
    private final LinearLayout friendsContainer;

    public FriendsAroundHolder(View view) {
        super(view);
        headerText = (TextView) view.findViewById(R.id.header_title);
        friendsContainer = (LinearLayout) view.findViewById(R.id.list_container);
    }

    /**
     * Rebuilds the row from scratch for the given list; the order of the list is the order of the
     * columns from start to end.
     */
    public void showFriends(List<CloudPeopleItem> friends) {
        headerText.setText(TX.getString(R.string.home_friends_around));
        // Views from an earlier bind of this recycled holder are dropped first, so columns never
        // pile up between binds.
        friendsContainer.removeAllViews();
        // Null and empty lists both hide the whole card, header included, rather than showing an
        // empty row.
        if (friends == null || friends.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        // Needed because a previous bind with an empty list may have left the card GONE.
        itemView.setVisibility(View.VISIBLE);

        Context context = itemView.getContext();
        // Avatars are 56dp squares and every column gets a 6dp margin on each side; both are
        // converted to pixels for this screen's density.
        int avatarSize = Utils.dpToPx(context, 56);
        int margin = Utils.dpToPx(context, 6);
        for (CloudPeopleItem friend : friends) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            // Width 0 with weight 1 gives every column an equal share of the row, whatever the
            // length of its name. With four people, each column takes a quarter of the row, minus
            // its margins.
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            columnParams.setMargins(margin, margin, margin, margin);

            CloudPersonInfo person = new CloudPersonInfo(friend);
            // Avatar info is looked up by the contact id and may be null, which sends the person
            // to the circle or default branches.
            UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getAvatarInfo(friend.contactId);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            // A photo view is used when any of the three photo flags is set. The remaining
            // branches are only reached when there is no avatar info or none of the flags is set.
            if (avatarInfo != null && (avatarInfo.shouldDisplayLocal() || avatarInfo.hasPhoto() || avatarInfo.hasLocalPhoto())) {
                SimpleDraweeView photoView = new SimpleDraweeView(context);
                photoView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                // The remote small photo wins only when there is one and local display is not
                // forced. Example: hasPhoto true and shouldDisplayLocal false gives the small
                // photo URI; shouldDisplayLocal true gives the local URI even when a remote photo
                // exists; only hasLocalPhoto set also gives the local URI.
                photoView.setImageURI(avatarInfo.hasPhoto() && !avatarInfo.shouldDisplayLocal()
                        ? avatarInfo.getSmallPhotoUri() : avatarInfo.getLocalPhotoUri());
                column.addView(photoView, avatarParams);
            } else if (person.hasCircleInfo()) {
                RoundedImage circleView = new RoundedImage(context);
                circleView.setInfo(person.getCircleInfo());
                column.addView(circleView, avatarParams);
            } else {
                // Last resort: the bundled default avatar, cut to a circle like the photos.
                SimpleDraweeView photoView = new SimpleDraweeView(context);
                photoView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
                photoView.setImageResource(R.drawable.ic_default_avatar);
                column.addView(photoView, avatarParams);
            }

            TextView nameView = new TextView(context);
            nameView.setGravity(Gravity.CENTER_HORIZONTAL);
            // A single line ending in an ellipsis keeps long names from pushing the columns to
            // different heights.
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setText(person.getDisplayName());
            // MATCH_PARENT makes the name as wide as its column, so the ellipsis cuts at the
            // column's edge.
            column.addView(nameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            friendsContainer.addView(column, columnParams);
        }
    }
}
