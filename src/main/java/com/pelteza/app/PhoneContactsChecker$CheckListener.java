package com.pelteza.app;

import java.util.List;

public interface PhoneContactsChecker$CheckListener {
    void onContactsChanged(List<String> changed, String crc);

    void onContactsNotChanged();

    void onNoContacts();

    void onContactsNamesChanged();

    void onNoPermission(String lastCRC);
}
