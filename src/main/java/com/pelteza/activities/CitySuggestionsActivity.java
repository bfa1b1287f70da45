/*
 * Runs a full-screen city picker. It passes an optional "country_code" extra to a
 * CitySuggestionsView, focuses its input and opens the keyboard. When a suggestion is picked, the
 * activity returns the city id, name, area and, when present, the uppercased country code as a
 * RESULT_OK result, then finishes.
 */
package com.pelteza.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;

import com.pelteza.R;
import com.pelteza.localization.TX;
import com.pelteza.models.CitySuggestion;
import com.pelteza.registation.city.CitySuggestionsView;

public class CitySuggestionsActivity extends CheckMateActivity implements CitySuggestionsView.SuggestionsViewCallbacks {
    private CitySuggestionsView suggestionsView;
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TX.setActivityLayout(this, R.layout.activity_city_suggestions, getLanguageCode());
        // The extras may be absent; countryCode then stays null and is still handed to the
        // suggestions view.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            countryCode = args.getString("country_code");
        }
        setupSuggestionsView();
    }

    private void setupSuggestionsView() {
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        suggestionsView = new CitySuggestionsView(findViewById(R.id.city_suggestions_container));
        suggestionsView.setCallbacks(this);
        suggestionsView.setCountryCode(countryCode);
        // Focus is requested before showKeyboard, so the keyboard opens for the city input.
        suggestionsView.getInputView().requestFocus();
        suggestionsView.getInputView().setHint(TX.getString(R.string.HINT_CITY));
        showKeyboard(suggestionsView.getInputView());
    }

    @Override
    public void onSuggestionSelected(CitySuggestion suggestion) {
        Intent data = new Intent();
        data.putExtra("selected_city_id", suggestion.id);
        data.putExtra("selected_city_name", suggestion.cityName);
        // The country code extra is left out when the suggestion has none, so callers must handle
        // its absence. Locale.ROOT keeps uppercasing independent of the device language.
        if (suggestion.countryCode != null) {
            data.putExtra("selected_country_code", suggestion.countryCode.toUpperCase(Locale.ROOT));
        }
        data.putExtra("selected_area", suggestion.area);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackClicked() {
        // The view's back button takes the same path as the system back key; no result data is set
        // here.
        onBackPressed();
    }
}
