package com.pelteza.people;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.RoundedImage;
import com.pelteza.localization.TX;
import com.facebook.drawee.view.SimpleDraweeView;

class PeopleFriendsAdapter$PeopleFriendViewHolder extends RecyclerView.ViewHolder {
    public TextView    nameView;
    public TextView    numberView;
    public TextView    countView;
    public SimpleDraweeView avatarImage;
    public RoundedImage circleImage;
    public TextView    inviteLabel;
    public RelativeLayout inviteLayout;
    public View        contentLayout;
    public View        inviteDivider;

    public PeopleFriendsAdapter$PeopleFriendViewHolder(View view) {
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

        CheckMateApp.getInstance().applyTypeface(nameView, Typeface.BOLD);
        CheckMateApp.getInstance().applyTypeface(numberView, Typeface.BOLD);
        CheckMateApp.getInstance().applyTypeface(countView, Typeface.NORMAL);
    }
}
