/*
 * Lists the languages the server offers and switches the app to the one tapped. A tap on a new row
 * calls init to get the string pack link and checksum. loadLangPack downloads the pack only when
 * TX reports the local copy is out of date, then updateProfileLanguage saves the choice on the
 * server. On success it stores the returned language, rebuilds the screen and posts a sticky
 * ChangeLanguageEvent. A failure at any step shows a toast and rebuilds the list through
 * showLanguages.
 */
package com.pelteza.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteza.R;
import com.pelteza.adapters.LanguagesAdapter;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetLanguagesResponse;
import com.pelteza.api.response.InitResponse;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;
import com.pelteza.models.ChangeLanguageEvent;
import com.pelteza.models.Lang;

import java.util.Locale;

import de.greenrobot.event.EventBus;

public class LanguageSettingsActivity extends CheckMateActivity {
    private ListView languageList;
    private TextView titleView;
    private TextView subtitleView;

    Lang[] languages;
    /**
     * Set to true after a successful switch.
     */
    boolean languageChanged;
    LanguagesAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        TX.setActivityLayout(this, R.layout.activity_language_settings, getLanguageCode());
        setupViews();
        loadLanguages();
    }

    final void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(TX.getString(R.string.label_settings_language));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        languageList = (ListView) findViewById(R.id.language_settings_list_lv);
        titleView = (TextView) findViewById(R.id.langSettings_title_tv);
        subtitleView = (TextView) findViewById(R.id.langSettings_subtitle_tv);

        CheckMateApp.getInstance().applyTypeface(titleView, 3);
        CheckMateApp.getInstance().applyTypeface(subtitleView, 3);
    }

    private void loadLanguages() {
        showProgress();
        CheckMateApp.getInstance().getApiInterface().getLanguages(new BaseCallback<GetLanguagesResponse>() {
            @Override
            public void onResult(GetLanguagesResponse response) {
                hideProgress();
                languages = response.languages;
                showLanguages(languages);
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                handleApiError(e);
            }
        });
    }

    /**
     * Builds the adapter from the languages field, not the parameter, and passes the current
     * language code so the adapter can mark the active row.
     */
    private void showLanguages(Lang[] languages) {
        Log.v("DEBUG", "Set adapter: " + languages.length);
        languageAdapter = new LanguagesAdapter(this, this.languages, getLanguageCode());
        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row already selected does nothing; otherwise the new row is marked
                // selected before the download starts.
                if (position != languageAdapter.getSelectedPosition()) {
                    languageAdapter.setSelectedPosition(position);
                    downloadLanguage(languageAdapter.getLanguage(position).lang);
                }
            }
        });
    }

    private void downloadLanguage(final String language) {
        showProgress();

        // Despite its name, this holds the device locale's language code, passed as init's first
        // argument.
        String country = Locale.getDefault().getLanguage();
        CheckMateApp.getInstance().getApiInterface().init(country, language, new BaseCallback<InitResponse>() {
            @Override
            public void onResult(InitResponse response) {
                loadLangPack(language, response.getLangPackProfile(), response.getLangPackProfileCrc32());
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                // For status 400 the server's message is shown; any other error shows a generic
                // text.
                showToast(e.getStatusCode() == 400 ? e.getMessage() : "Error loading language pack");
                showLanguages(languages);
            }
        });
    }

    final void loadLangPack(final String lang, final String profileXmlLink, final String crc32) {
        // Without both a pack link and a checksum, nothing is downloaded and the list is rebuilt.
        if (profileXmlLink == null || crc32 == null) {
            Log.v("Lang", "Profile Lang url or crc32 is null");
            showToast("Error loading language pack");
            showLanguages(languages);
            return;
        }
        Log.v("Lang", "we can load profile pack");
        // TX compares the checksum with the stored one; a current pack skips the download and goes
        // straight to the profile update.
        if (!TX.isLanguageUpToDate(this, crc32, lang, null)) {
            Log.v("Lang", "loading profile pack");
            loadPackFromUrl(profileXmlLink, lang, crc32, false);
        } else {
            Log.v("Lang", "profile pack is updated!No need to load");
            updateProfileLanguage(lang);
        }

    }

    final void updateProfileLanguage(final String lang) {
        String myPhone = CheckMateApp.getInstance().getSettings().getPhone();
        String token = CheckMateApp.getInstance().getSettings().getAuthToken();
        CheckMateApp.getInstance().getApiInterface().updateProfileDetails(token, myPhone, lang, new BaseCallback<UpdateProfileResponse>() {
            @Override
            public void onResult(UpdateProfileResponse response) {
                // Stores the language the server returned, which is then used by getLanguageCode
                // for the relayout below.
                getApp().getSettings().putString("lang", response.lang);

                // Re-inflating the layout replaces every view, so setupViews must look them up
                // again and showLanguages must attach a new adapter.
                TX.setActivityLayout(LanguageSettingsActivity.this, R.layout.activity_language_settings, getLanguageCode());
                getSupportActionBar().setTitle(TX.getString(R.string.label_settings_language));
                setupViews();
                showLanguages(languages);

                // Posted as sticky so subscribers that register later still receive the change.
                EventBus.getDefault().postSticky(new ChangeLanguageEvent(response.lang));
                languageChanged = true;
                hideProgress();
            }

            @Override
            public void onError(ApiError e) {
                hideProgress();
                showToast(e.getStatusCode() == 400 ? e.getMessage() : "Error updating profile language");
                showLanguages(languages);
            }
        });
    }

    private void showProgress() {
    }

    final void hideProgress() {
    }

    /**
     * isLoadXmlLocale picks the settings key for the checksum; this class always passes false, so
     * "langPackProfileCrc32" is written. An exception from setLanguage is only printed, and the
     * profile update still runs.
     */
    private void loadPackFromUrl(String profileXmlLink, final String lang, final String crc32, final boolean isLoadXmlLocale) {
        TX.downloadStrings(LanguageSettingsActivity.this, profileXmlLink, lang, new TX.OnXMLSavedListener() {
            @Override
            public void onSaved() {
                try {
                    TX.setLanguage(LanguageSettingsActivity.this, lang);
                    if (isLoadXmlLocale) {
                        CheckMateApp.getInstance().getSettings().putString("langPackLocaleCrc32", crc32);
                    } else {
                        CheckMateApp.getInstance().getSettings().putString("langPackProfileCrc32", crc32);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                updateProfileLanguage(lang);
            }

            @Override
            public void onError() {
                hideProgress();
                showToast("Error loading language pack");
                showLanguages(languages);
            }
        });
    }

    final void showToast(final String msg) {
        Toast.makeText(LanguageSettingsActivity.this, msg, Toast.LENGTH_LONG).show();
    }
}
