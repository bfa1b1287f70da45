package com.pelteza.people;

public interface PreparePeopleTopTask$OnPeopleTopPreparedListener {
    void onPeopleTopPrepared();
}
