package com.pelteza.people;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class PeopleFriendsAdapter$HeaderViewHolder extends RecyclerView.ViewHolder {

    public PeopleFriendsAdapter$HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
