package com.pelteza.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelteza.controls.RoundedImage;
import com.facebook.drawee.view.SimpleDraweeView;

class FriendsDialogAdapter$FriendViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView avatarImage;
    public RoundedImage circleAvatar;
    public TextView nameText;

    public FriendsDialogAdapter$FriendViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(2131820820);
        avatarImage = (SimpleDraweeView)view.findViewById(2131820686);
        circleAvatar = (RoundedImage)view.findViewById(2131821003);
    }
}
