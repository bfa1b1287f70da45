/*
 * Shows the bundled licences.html asset in a WebView under a toolbar with an up button; going back
 * closes the screen with a slide animation.
 */
package com.pelteza.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelteza.R;
import com.pelteza.localization.TX;

public class OpenSourceLicencesActivity extends CheckMateActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TX.setActivityLayout(this, R.layout.activity_open_source_licences, getLanguageCode());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TX.getString(R.string.label_settings_openSourceLicences));
        setupWebView();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.licenses_WebView);
        // SINGLE_COLUMN makes the page fit the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String assetFileName = "file:///android_asset/licences.html";
        try {
            webView.loadUrl(assetFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
