/*
 * Shows the basic settings screen: a row that opens LanguageSettingsActivity and a switch that
 * writes the notification_sound setting. onCreate looks up the views and wires the listeners once,
 * and onResume fills in every text, so returning from the language screen shows the newly chosen
 * language.
 */
package com.pelteza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.localization.TX;

import java.util.Locale;

/**
 * Settings → basic settings: the app's language (→ LanguageSettingsActivity) and whether a push
 * notification plays a sound (preference sound_enabled).
 */
public class NotificationsActivity extends CheckMateActivity {

    private TextView languageTitle;
    private TextView languageValue;
    private TextView soundTitle;
    private SwitchCompat soundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below come from this layout, which TX inflates for the current
        // language code.
        TX.setActivityLayout(this, R.layout.activity_notifications, getLanguageCode());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        languageTitle = (TextView) findViewById(R.id.row_title);
        languageValue = (TextView) findViewById(R.id.row_subtitle);
        // The whole row opens the language screen, not just its texts, with a grow/shrink
        // animation.
        findViewById(R.id.row_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NotificationsActivity.this, LanguageSettingsActivity.class));
                overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
            }
        });

        soundTitle = (TextView) findViewById(R.id.label);
        soundSwitch = (SwitchCompat) findViewById(R.id.checkbox);
        soundSwitch.setChecked(getApp().getSettings().isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked puts null and unchecked puts "no_sound"; the switch's starting state is
                // read from isSoundEnabled above.
                getApp().getSettings().putString("notification_sound", isChecked ? null : "no_sound");
            }
        });

        getApp().applyTypeface(languageTitle, 3);
        getApp().applyTypeface(languageValue, 0);
        getApp().applyTypeface(soundTitle, 3);
        finishSetup();
    }

    /** The texts are set here, so that they follow a language chosen in LanguageSettingsActivity. */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(TX.getString(R.string.basic_settings));
        languageTitle.setText(TX.getString(R.string.label_settings_language));
        // The language is named in its own language, e.g. code "fr" gives "français", shown as
        // "Français"; an empty code gives an empty name, which the check below skips because
        // substring(0, 1) would throw on it.
        Locale locale = new Locale(getLanguageCode());
        String language = locale.getDisplayLanguage(locale);
        if (language.length() > 0) {
            language = language.substring(0, 1).toUpperCase() + language.substring(1);
        }
        languageValue.setText(language);
        soundTitle.setText(TX.getString(R.string.notification_sound));
    }

    @Override
    public void onBackPressed() {
        // finish comes first so that the slide transition set next applies to this screen closing.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
