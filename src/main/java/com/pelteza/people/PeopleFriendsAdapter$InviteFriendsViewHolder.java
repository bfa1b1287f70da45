package com.pelteza.people;

import android.support.v7.widget.RecyclerView;

class PeopleFriendsAdapter$InviteFriendsViewHolder extends RecyclerView.ViewHolder {

    protected PeopleFriendsAdapter$InviteFriendsViewHolder() {
        super(null);
    }
}
