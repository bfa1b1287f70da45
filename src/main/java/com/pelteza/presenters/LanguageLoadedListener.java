/*
 * Listens for the language load started by InitCallback. It posts a language-pack event with the
 * pack id only when the pack came from the network; a load that did not come from the network, or
 * a missing language, posts nothing.
 */
package com.pelteza.presenters;

import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.localization.LanguageLoader;

import de.greenrobot.event.EventBus;

class LanguageLoadedListener implements LanguageLoader.LanguageLoadingListener {

    final InitCallback callback;

    LanguageLoadedListener(InitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLanguageResult(boolean loadedFromNetwork, String id) {
        if (loadedFromNetwork) {
            EventBus.getDefault().post(new LangPackLoadedEvent(id));
        }
    }

    @Override
    public void onNoLanguage() {
    }
}
