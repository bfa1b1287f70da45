package com.pelteza.app;

import com.pelteza.events.ContactNamesChangedEvent;
import com.pelteza.events.NoPhoneBookPermissionEvent;
import com.pelteza.events.PhoneBookAccessEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

class CheckMateApp$5 implements PhoneContactsChecker.CheckListener {
    final CheckMateApp app;

    CheckMateApp$5(CheckMateApp app) {
        this.app = app;
    }

    @Override
    public void onNoContacts() {
        app.logError("onNoContacts()");
        if (app.isSyncDue()) {
            app.getGlobalPresenter().syncContacts(true);
        }
    }

    @Override
    public void onContactsChanged(List<String> changed, String crc) {
        app.logError("onContactsChanged()");
        EventBus.getDefault().post(new PhoneBookAccessEvent());
        app.getGlobalPresenter().uploadContacts(changed, crc);
    }

    @Override
    public void onContactsNamesChanged() {
        app.logError("onContactsNamesChanged()");
        if (app.isSyncDue()) {
            app.getGlobalPresenter().syncContacts(true);
        }
        EventBus.getDefault().post(new ContactNamesChangedEvent());
    }

    @Override
    public void onNoPermission(String lastCRC) {
        app.logError("onNoPermission()");
        EventBus.getDefault().post(new NoPhoneBookPermissionEvent());
        app.getGlobalPresenter().uploadContacts(null, lastCRC);
    }

    @Override
    public void onContactsNotChanged() {
        app.logError("onContactsNotChanged()");
        if (app.isSyncDue()) {
            app.getGlobalPresenter().syncContacts(true);
        }
        EventBus.getDefault().post(new PhoneBookAccessEvent());
    }
}
