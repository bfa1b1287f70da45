package com.pelteza.app;

import java.util.List;

class PhoneContactsChecker$ContactsCheckResult {

    int code;
    List<String> changedNames;
    String crc;

    public PhoneContactsChecker$ContactsCheckResult(int code) {
        this.code = code;
    }
}
