/*
 * Lets the user choose a city in two ways: pick a country and then a city from the suggestion
 * screens, or detect the device location and have the presenter resolve it to a city through the
 * API. The presenter holds the chosen city id, where -1 means none, and this activity reads it
 * when saving or going back. Detection runs in a fixed order: start the shared location provider,
 * then show a dialog that cannot be cancelled, then stop the provider on the first fix and pass
 * the coordinates to the presenter. The presenter reports back through onLocateSuccess or
 * onLocateError, and a 15-second timer reports failure if no fix came. Saving commits the id
 * through the global presenter and closes the screen; going back with a changed id first asks
 * whether to save or discard.
 */
package com.pelteza.account.city;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.activities.CitySuggestionsActivity;
import com.pelteza.activities.CountrySelectionActivity;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.app.Utils;
import com.pelteza.localization.TX;
import com.pelteza.location.UserLocationProvider;

public class ChangeCityActivity extends CheckMateActivity implements ChangeCityView {

    private static final String TAG = "ChangeCityActivity";

    /**
     * Request codes passed to startActivityForResult. They differ, so onActivityResult can tell
     * which picker answered.
     */
    private static final int RESULT_SUGGESTION = 1023;
    private static final int RESULT_COUNTRY = 1345;

    private TextView titleView;
    private TextView locateButton;
    private TextView saveButton;
    private TextView subtitleView;

    /**
     * The stored city id at start, kept so onBackPressed can tell whether the selection changed.
     */
    private long originalCityId;
    /**
     * Single source of the chosen city id for the save button, the back key and the discard
     * dialog.
     */
    ChangeCityPresenter presenter;

    boolean locationFound;

    /**
     * Current country code. It is sent to both pickers and replaced by picker results and by a
     * located city.
     */
    String countryCode;

    TextView countryView;
    TextView cityView;

    /**
     * Locating dialog. The reference is kept so later code can dismiss it.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because initViews looks up views in it.
        TX.setActivityLayout(this, R.layout.activity_change_city, getLanguageCode());

        initViews();

        // Only a positive stored id seeds the presenter. Otherwise the selection stays -1, so save
        // shows the invalid-location message and back leaves without a prompt.
        presenter = new ChangeCityPresenter(this);
        long cityId = getApp().getSettings().getLocationCityId();
        if (cityId > 0) {
            presenter.setSelectedCityId(cityId);
        }

        finishSetup();
    }

    private void initViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(TX.getString(R.string.change_city_title));
        setupToolbar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Typeface mediumFont = getApp().getTypeface(1);
        subtitleView = (TextView) findViewById(R.id.change_city_subtitle);

        titleView = (TextView) findViewById(R.id.locate_button_hint);

        titleView.setText(TX.getString(R.string.detect_location_text));
        titleView.setTypeface(mediumFont);

        subtitleView.setTypeface(mediumFont);

        locateButton = (TextView) findViewById(R.id.locate_button);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detectLocation();
            }
        });

        countryView = (TextView) findViewById(R.id.country_text);
        // Sets countryCode before either picker can be opened, so the pickers receive the stored
        // country.
        loadCurrentCountry();

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current code and two flags. The picked country comes back in
                // onActivityResult under RESULT_COUNTRY.
                Intent countryIntent = new Intent(ChangeCityActivity.this, CountrySelectionActivity.class);
                countryIntent.putExtra("selected_code", countryCode);
                countryIntent.putExtra("is_selecting_city", true);
                countryIntent.putExtra("all_countries", true);
                startActivityForResult(countryIntent, RESULT_COUNTRY);
            }
        });

        cityView = (TextView) findViewById(R.id.city_name);
        // Same settings value that seeded the presenter, so an untouched screen compares equal in
        // onBackPressed.
        originalCityId = getApp().getSettings().getLocationCityId();
        String cityName = getApp().getSettings().getLocationCity();
        String area = getApp().getSettings().getLocationArea();
        // Shown as "city, area", for example "Springfield, North", or as the bare city name when
        // no area is stored. With no stored city, only the hint is visible.
        if (cityName != null) {
            if (area != null) {
                cityView.setText(cityName + ", " + area);
            } else {
                cityView.setText(cityName);
            }
        }
        cityView.setHint(TX.getString(R.string.city_name_hint));
        findViewById(R.id.city_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent suggestionIntent = new Intent(ChangeCityActivity.this, CitySuggestionsActivity.class);
                suggestionIntent.putExtra("country_code", countryCode);
                startActivityForResult(suggestionIntent, RESULT_SUGGESTION);
                // Slides the suggestion screen in from the bottom while this screen stays in
                // place.
                overridePendingTransition(R.anim.activity_in_bottom, R.anim.noanim);
            }
        });

        saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setText(TX.getString(R.string.save_changes));
        // API 21 and lower get a drawable background and a 52 dp height set here; newer versions
        // keep the layout's values.
        if (Build.VERSION.SDK_INT <= 21) {
            saveButton.setBackgroundResource(R.drawable.bottom_save_btn);
            saveButton.getLayoutParams().height = Utils.dpToPx(this, 52);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long selectedId = presenter.getSelectedCityId();
                // -1 means nothing was chosen yet, or a country change cleared the choice.
                if (selectedId == -1) {
                    showMessage(TX.getString(R.string.invalid_location));
                } else {
                    getApp().getGlobalPresenter().selectCity(selectedId);
                    finish();
                }
            }
        });
    }

    /**
     * Detects user current location
     */
    final void detectLocation() {
        // The provider is shared across the app, so this replaces any earlier listener;
        // releaseResources clears it again.
        final UserLocationProvider provider = getApp().getLocationProvider();
        provider.setLocationListener(new UserLocationProvider.OnLocationListener() {
            @Override
            public void onLocationFound(double lat, double lng) {
                Log.v(TAG, "onLocationReceived lat: " + lat + " lng: " + lng);

                locationFound = true;

                // Stopping and clearing the listener before locating means only one fix is used.
                // It also lets the timeout check see a null listener and skip the failure message.
                provider.stop(ChangeCityActivity.this);
                provider.setLocationListener(null);

                presenter.locateCity(lat, lng);
            }

            @Override
            public void onLocationUnavailable() {

            }
        });
        // The provider starts before the dialog is shown. The dialog stays open until success,
        // error, timeout or destroy.
        provider.start(this);

        showLocatingDialog();

        // Give up if no location arrived within 15 seconds
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timer fires in every case. It acts only if the provider still listens
                    // and a listener is still set, meaning no fix arrived. onLocationUnavailable
                    // does nothing, so this is the only failure path shown.
                    if (provider.isListening() && provider.getLocationListener() != null) {
                        provider.stop(ChangeCityActivity.this);

                        onLocationFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 15000);

    }

    /**
     * Displays a dialog during location detection
     */
    private void showLocatingDialog() {
        // Closes a dialog from an earlier detection so repeated taps do not stack dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_alert, null, false);
        TextView message = (TextView) view.findViewById(R.id.subtitle);
        message.setText(TX.getString(R.string.locating_text));
        // With cancelable(false), only code closes this dialog.
        progressDialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .build();
        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared provider's listener on destroy keeps later fixes from reaching this
        // finished activity.
        releaseResources();
    }

    /** Stops the location search this screen may have started and closes its dialog. */
    private void releaseResources() {
        UserLocationProvider provider = getApp().getLocationProvider();
        provider.stop(this);
        provider.setLocationListener(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave the country, the city and the selection untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_COUNTRY) {
                try {
                    // A missing country code makes equals throw. The catch then leaves all state
                    // unchanged, because the assignments come after.
                    String code = data.getStringExtra("countryCode");
                    String name = data.getStringExtra("name");
                    // A different country clears the city text and resets the selection to -1,
                    // since the old city belongs to the old country. For example, going from "FR"
                    // to "DE" clears it, while picking "FR" again keeps the city.
                    if (!code.equals(countryCode)) {
                        cityView.setText("");
                        presenter.setSelectedCityId(-1);
                    }
                    countryCode = code;
                    countryView.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == RESULT_SUGGESTION) {
                try {
                    // A missing id defaults to -1, which the save button then rejects.
                    long cityId = data.getLongExtra("selected_city_id", -1);
                    String cityName = data.getStringExtra("selected_city_name");
                    String code = data.getStringExtra("selected_country_code");
                    // A country sent with the suggestion overrides the earlier pick. A code with
                    // no known name shows the hint text instead.
                    if (code != null) {
                        countryCode = code;
                        String name = CountrySelectionActivity.getCountryName(countryCode);
                        if (name != null) {
                            countryView.setText(name);
                        } else {
                            countryView.setText(TX.getString(R.string.cant_find_country_hint));
                        }
                    }
                    String area = data.getStringExtra("selected_area");
                    // isEmpty treats both null and "" as no area, so only the city name is shown.
                    if (!TextUtils.isEmpty(area)) {
                        cityView.setText(cityName + ", " + area);
                    } else {
                        cityView.setText(cityName);
                    }
                    // The selection is recorded last, so if an earlier line throws, the previous
                    // id remains.
                    presenter.setSelectedCityId(cityId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when location detection failed
     */
    final void onLocationFailed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showMessage(TX.getString(R.string.failed_location_detection));
    }

    @Override
    public void onLocateSuccess(final LocateCityResponse response, long spentTime) {
        // Keeps the dialog up about 800 ms in total. For example, spentTime 300 waits 500 ms,
        // while spentTime 1200 waits 1 ms. The presenter has already stored the city id before
        // this runs.
        long duration = 1;
        if (spentTime < 800) {
            duration = 800 - spentTime;
        }
        cityView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the visible texts and the country code change here; the id was set by the
                // presenter.
                countryCode = response.countryCode;
                String country = CountrySelectionActivity.getCountryName(countryCode);
                if (country != null) {
                    countryView.setText(country);
                } else {
                    countryView.setText(TX.getString(R.string.cant_find_country_hint));
                }
                if (response.area != null) {
                    cityView.setText(response.city + ", " + response.area);
                } else {
                    cityView.setText(response.city);
                }

                progressDialog.dismiss();
            }
        }, duration);
    }

    @Override
    public void onLocateError(ApiError error, long spentTime) {
        // Closes at once with no minimum delay. The selection is unchanged, because the
        // presenter's error path does not touch it.
        progressDialog.dismiss();
        handleApiError(error);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tinted back arrow is applied again on every resume.
        applyHomeIcon();
    }

    @Override
    public void onBackPressed() {
        // With no selection, or one equal to the original, back simply leaves. For example,
        // original 42 and selected 57 opens the discard dialog instead.
        if (presenter.getSelectedCityId() == -1) {
            super.onBackPressed();
        } else {
            if (originalCityId != presenter.getSelectedCityId()) {
                showDiscardDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Applies a black-tinted back arrow as the home indicator.
     */
    private void applyHomeIcon() {
        try {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_headline_black_24dp);
            // 0xff000000 is opaque black in ARGB. SRC_ATOP recolours the icon's drawn pixels.
            icon.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDiscardDialog() {
        // Dismissing with back or an outside tap keeps this screen open. Positive saves like the
        // save button, and negative closes without saving.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .positiveColorRes(R.color.green)
                .negativeColorRes(2131755072)
                .titleColorRes(R.color.dark_grey)
                .contentColorRes(R.color.light_grey)
                .title(TX.getString(R.string.discard_changed_title))
                .content(TX.getString(R.string.discard_changed_message))
                .positiveText(TX.getString(R.string.save))
                .negativeText(TX.getString(R.string.discard))
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        getApp().getGlobalPresenter().selectCity(presenter.getSelectedCityId());
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .build().show();
    }

    private void loadCurrentCountry() {
        try {
            // A null code, an unknown code or any exception all end with the hint text in the
            // country field.
            countryCode = getApp().getSettings().getLocationCountryCode();
            if (countryCode == null) {
                countryView.setText(TX.getString(R.string.cant_find_country_hint));
            } else {
                Log.v(TAG, "Current country code: " + countryCode);
                String country = CountrySelectionActivity.getCountryName(countryCode);
                if (country != null) {
                    countryView.setText(country);
                } else {
                    countryView.setText(TX.getString(R.string.cant_find_country_hint));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryView.setText(TX.getString(R.string.cant_find_country_hint));
        }
    }

}
