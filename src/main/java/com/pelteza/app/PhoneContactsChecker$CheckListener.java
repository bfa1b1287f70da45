package com.pelteza.app;

import java.util.List;

public interface PhoneContactsChecker$CheckListener {
    void onContactsChanged2(List<String> changed, String crc);

    void onContactsNotChanged2();

    void onNoContacts2();

    void onContactsNamesChanged2();

    void onNoPermission2(String lastCRC);
}
