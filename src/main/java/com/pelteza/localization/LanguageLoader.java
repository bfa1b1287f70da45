/*
 * Chooses one language pack from the init response and makes it the active one in TX. The choice
 * goes in order: the profile language, then the device language, then the fallback locale "en". A
 * pack that is missing or has a changed CRC is downloaded; otherwise the one on disk is used. The
 * listener hears onLanguageResult with whether new data came from the network, or onNoLanguage
 * when nothing can be used. The listener must be set before loadLanguage, because it is read when
 * the results come in.
 */
package com.pelteza.localization;

import com.pelteza.api.response.InitResponse;
import com.pelteza.app.CheckMateApp;

/**
 * Brings the language pack that /app/init names up to date: the user's language if the server
 * has it, else the device language, else the default one. The listener hears whether a pack was
 * loaded from the network, or that there is none at all.
 */
public class LanguageLoader {

    /**
     * Callbacks; for a download they run on the main thread after the pack is written.
     */
    public interface LanguageLoadingListener {
        void onLanguageResult(boolean loadedFromNetwork, String language);

        void onNoLanguage();
    }

    private final String language;
    private LanguageLoadingListener listener;

    public LanguageLoader(String language) {
        this.language = language;
    }

    public void setListener(LanguageLoadingListener listener) {
        this.listener = listener;
    }

    public String getLocale() {
        return language;
    }

    public String getFallbackLocale() {
        return "en";
    }

    /**
     * With download false, the chosen language is applied from disk without any network call, even
     * if its file is missing. In that case every text falls back to the app's resources.
     */
    public void loadLanguage(final CheckMateApp app, InitResponse response, boolean download) {
        final String url;
        final String crc;
        final String lang;
        if (response.hasProfileLanguage()) {
            url = response.getLangPackProfile();
            crc = response.getLangPackProfileCrc32();
            // The profile pack is tagged with the language given to the constructor, which is also
            // what getLocale returns.
            lang = language;
        } else if (response.hasLocaleLanguage()) {
            url = response.getLangPackLocale();
            crc = response.getLangPackLocaleCrc32();
            // The device pack is tagged with the language code of the JVM's default locale.
            lang = java.util.Locale.getDefault().getLanguage();
        } else if (response.hasDefaultLanguage()) {
            url = response.getLangPackDefault();
            crc = response.getLangPackDefaultCrc32();
            lang = getFallbackLocale();
        } else {
            noLanguage();
            return;
        }
        // Skips the download when it is not wanted, or when the stored CRC for this language
        // equals the server's CRC and its file exists. A null CRC never counts as up to date.
        if (!download || TX.isLanguageUpToDate(app, crc, lang, null)) {
            TX.setLanguage(app, lang);
            if (listener != null) {
                listener.onLanguageResult(false, lang);
            }
            return;
        }
        // The pack is applied and reported only after it is saved.
        TX.downloadStrings(app, url, lang, new TX.OnXMLSavedListener() {
            @Override
            public void onSaved() {
                TX.setLanguage(app, lang);
                if (listener != null) {
                    listener.onLanguageResult(true, lang);
                }
            }

            @Override
            public void onError() {
                // A failed download still uses an older pack of the same language when one is on
                // disk, and reports it as not loaded from the network.
                if (TX.hasStrings(app, lang)) {
                    TX.setLanguage(app, lang);
                    if (listener != null) {
                        listener.onLanguageResult(false, lang);
                    }
                } else {
                    noLanguage();
                }
            }
        });
    }

    private void noLanguage() {
        if (listener != null) {
            listener.onNoLanguage();
        }
    }
}
