/*
 * About screen that shows the app name and version under a toolbar with back navigation, and
 * leaves with a slide transition.
 */
package com.pelteza.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.localization.TX;

/** Settings → about: the app's name and version. */
public class AboutActivity extends CheckMateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set through TX with the settings' language code before any findViewById
        // call.
        TX.setActivityLayout(this, R.layout.activity_about, getLanguageCode());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setTitle(TX.getString(R.string.about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView nameView = (TextView) findViewById(R.id.title_text);
        nameView.setText(TX.getString(R.string.app_name));
        getApp().applyTypeface(nameView, 2);

        TextView versionView = (TextView) findViewById(R.id.subtitle);
        // The version name is inserted into the localized format string, so that string must hold
        // a placeholder for it.
        versionView.setText(String.format(TX.getString(R.string.settings_about_info), getApp().getVersionName()));
        getApp().applyTypeface(versionView, 3);
        // finishSetup comes last, reporting the screen to analytics once it is built.
        finishSetup();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide transition is set right after finish() so that it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
