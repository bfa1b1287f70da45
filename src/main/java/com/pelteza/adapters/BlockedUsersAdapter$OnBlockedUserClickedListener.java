package com.pelteza.adapters;

import com.pelteza.models.UserInfo;

public interface BlockedUsersAdapter$OnBlockedUserClickedListener {
    void onUserClicked(final UserInfo userInfo, final String displayName);
    void onListEmpty();
}
