package com.pelteza.people;

public interface PeopleFriendsAdapter$OnFriendSelectedListener {
    void onFriendSelected(long contactId, String name, String phone, boolean didJoin);
}
