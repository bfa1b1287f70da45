package com.pelteza.app;

import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.localization.TX;

import de.greenrobot.event.EventBus;

/** The profile language pack of CheckMateApp$4 is saved: it becomes the app's texts. */
class CheckMateApp$4$1 implements TX.OnXMLSavedListener {

    final CheckMateApp$4 callback;

    CheckMateApp$4$1(CheckMateApp$4 callback) {
        this.callback = callback;
    }

    @Override
    public void onSaved() {
        TX.setLanguage(callback.app, callback.language);
        EventBus.getDefault().post(new LangPackLoadedEvent(callback.language));
    }

    @Override
    public void onError() {
    }
}
