/*
 * A registration screen where the user picks a country and a city, either through two picker
 * screens or by detecting the device location, and then saves that city to the server. Two fields
 * hold the choice: countryCode (passed to the pickers) and selectedCityId (-1 until a city is
 * known). Picker results, a server location lookup or the continue button's save all update them.
 * Detection shows a progress dialog and waits up to 15 seconds for a fix, then locateCity resolves
 * the city and selectCity saves it at once. One progressDialog field is shared by every step: each
 * show method dismisses the previous dialog and each result path dismisses the current one. A
 * registration-finished event sends the user on to either the main screen or profile filling.
 */
package com.pelteza.registation.city;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.activities.CitySuggestionsActivity;
import com.pelteza.activities.CountrySelectionActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.app.Utils;
import com.pelteza.events.RegistrationFinishedEvent;
import com.pelteza.localization.TX;
import com.pelteza.location.UserLocationProvider;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.CitySuggestion;
import com.pelteza.registation.profile.FillProfileActivity;

/**
 * Besides the pickers, suggestion callbacks arrive through onSuggestionSelected, which saves the
 * picked city directly.
 */
public class CityActivity extends CheckMateActivity implements CitySuggestionsView.SuggestionsViewCallbacks {
    private TextView titleText;
    private TextView locationButton;
    private RelativeLayout backgroundLayout;
    private RelativeLayout suggestionsLayout;

    TextView countryView;
    TextView cityView;
    /**
     * Country shown in countryView. It is passed to both pickers and replaced by picker results
     * and by a location lookup.
     */
    String countryCode;
    /**
     * Single dialog reused for "locating" and "updating". Any path that ends an operation
     * dismisses it only if it is still showing.
     */
    Dialog progressDialog;
    /**
     * Set when detection starts. finishLocating measures the minimum dialog time from it.
     */
    private long locationStartTime;


    /**
     * -1 means no city chosen yet; the continue button refuses to save while it holds -1.
     */
    long selectedCityId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views by id.
        TX.setActivityLayout(this, R.layout.activity_city, getLanguageCode());
        initViews();
        // Registers for events; onDestroy unregisters them.
        initData();


    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(TX.getString(R.string.profile_select_city_title));
        setupToolbar(toolbar);

        titleText = (TextView) findViewById(R.id.city_title);
        titleText.setText(TX.getString(R.string.city_description));

        locationButton = (TextView) findViewById(R.id.city_loc_button);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detectLocation();
            }
        });

        countryView = (TextView) findViewById(R.id.city_country);


        // Fallback chain for the initial country: the detected location country, then the saved
        // settings country, then the app locale's country.
        try {
            countryCode = getApp().getSettings().getLocationCountryCode();

            if (countryCode == null) {
                countryCode  = getApp().getSettings().getCountry();
            }

            if (countryCode == null) {
                countryCode = getApp().getLocale().getCountry();
            }
            // When no display name is found, a generic "country" text is shown instead of a code.
            String name = CountrySelectionActivity.getCountryName(countryCode);
            if (name != null) {
                countryView.setText(name);
            } else {
                countryView.setText(TX.getString(R.string.country_text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityActivity.this, CountrySelectionActivity.class);
                // Request code 1345; onActivityResult reads the "countryCode" and "name" extras
                // back from this result.
                intent.putExtra("selected_code", countryCode);
                intent.putExtra("is_selecting_city", true);

                startActivityForResult(intent, 1345);
            }
        });

        cityView = (TextView) findViewById(R.id.city_value);
        cityView.setHint(TX.getString(R.string.city_type_name));
        findViewById(R.id.city_item_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityActivity.this, CitySuggestionsActivity.class);
                intent.putExtra("country_code", countryCode);
                // Request code 1023; the result carries the city id, city name, optional country
                // code and area.
                startActivityForResult(intent, 1023);
            }
        });
        suggestionsLayout = (RelativeLayout) findViewById(R.id.city_suggestions_view);
        backgroundLayout = (RelativeLayout) findViewById(R.id.city_background);
        setBackgroundImage();

        ((TextView) findViewById(R.id.city_footer)).setText(TX.getString(R.string.city_footer).replace("\\n", Utils.getLineSeparator()));

        Button cityContinueButton = (Button) findViewById(R.id.city_done);

        // Below API 21, the button gets an explicit background drawable and a 54dp height.
        if (Build.VERSION.SDK_INT < 21) {
            cityContinueButton.setBackgroundResource(R.drawable.button_primary);
            cityContinueButton.getLayoutParams().height = Utils.dpToPx(CityActivity.this, 54);
        }



        cityContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No city was picked or located yet, so prompt instead of calling the server.
                if (selectedCityId == -1) {
                    showMessage(TX.getString(R.string.profile_please_select_city));
                } else {

                    saveSelectedCity();

                }
            }
        });
    }

    /**
     * Sends selectedCityId to the server under an "updating" dialog. On success it stores the
     * city, area and country in settings and lets finishLocating close the dialog; on error it
     * closes the dialog before handling the error.
     */
    final void saveSelectedCity() {
        showUpdatingDialog();
        getApi().updateCity(selectedCityId, new BaseCallback<UpdateCityResponse>() {
            @Override
            public void onResult(UpdateCityResponse response) {
                getApp().getSettings().putString("location_name", response.city);
                getApp().getSettings().putString("location_area", response.area);
                getApp().getSettings().putString("profile_location_country", response.countryCode);

                // The same values are written both under raw string keys above and through the
                // typed location setters here.
                getApp().getSettings().setLocationCity(response.id, response.city);
                getApp().getSettings().setLocationCountry(response.countryCode);
                getApp().getSettings().setLocationArea(response.area);

                finishLocating();
            }

            @Override
            public void onError(ApiError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                handleApiError(error);
            }
        });
    }


    /**
     * Starts location detection. On a fix, the listener clears itself and hands the coordinates to
     * locateCity; otherwise the delayed check below reports failure after 15000 ms.
     */
    final void detectLocation() {
        showLocatingDialog();
        locationStartTime = System.currentTimeMillis();
        final UserLocationProvider provider = getApp().getLocationProvider();
        provider.setLocationListener(new UserLocationProvider.OnLocationListener() {
            @Override
            public void onLocationFound(double latitude, double longitude) {
                getApp().getSettings().setLocationDetected(true);

                // Clearing the listener is what tells the timeout check that a fix already
                // arrived, so it will not report failure afterwards.
                provider.setLocationListener(null);
                locateCity(latitude, longitude);
            }

            @Override
            public void onLocationUnavailable() {

            }
        });
        provider.start(this);

        // give up if no location arrived within 15 seconds
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failure is reported only if the provider is still listening and the listener
                    // was not cleared by onLocationFound.
                    if (provider.isListening() && provider.getLocationListener() != null) {
                        provider.stop(CityActivity.this);
                        onLocationFailed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 15000);
    }

    /**
     * Delays dismissal so the dialog stays up at least 1000 ms after locationStartTime. Example:
     * elapsed 300 ms gives delay 700; elapsed 2500 gives delay 1. If detection never ran,
     * locationStartTime is 0, elapsed is huge and the delay is 1.
     */
    final void finishLocating() {
        // keep the progress dialog visible for at least one second
        long elapsed = System.currentTimeMillis() - locationStartTime;
        long delay = 1; // execute immediately
        if (elapsed < 1000) {
            delay = 1000 - elapsed;
        }

        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                fadeInContent();
                getApp().getGlobalPresenter().refresh();
            }
        }, delay);
    }

    /**
     * Decodes the background image with the screen's width and height as the target size, then
     * sets it on the background layout.
     */
    private void setBackgroundImage() {
        Resources resources = getResources();
        int height = resources.getDisplayMetrics().heightPixels;
        Bitmap bitmap = Utils.decodeSampledResource(resources, R.drawable.city_bg, resources.getDisplayMetrics().widthPixels, height, Bitmap.Config.ARGB_8888);

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            backgroundLayout.setBackground(new BitmapDrawable(resources, bitmap));
        } else {
            backgroundLayout.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
        }
    }

    /**
     * Runs a 400 ms alpha 0→1 fade only when the background is not yet visible, so repeated calls
     * do not restart the animation.
     */
    final void fadeInContent() {
        if (backgroundLayout.getVisibility() != View.VISIBLE) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(400);
            backgroundLayout.startAnimation(animation);
            backgroundLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Success path of onSuggestionSelected: reveals the content and refreshes the global
     * presenter, without touching settings or the dialog.
     */
    final void onCityUpdated() {
        fadeInContent();
        getApp().getGlobalPresenter().refresh();
    }

    final void onLocationFailed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        showMessage(TX.getString(R.string.profile_location_not_found));
    }

    /**
     * Replaces any current dialog with a non-cancelable light dialog whose text says the app is
     * locating.
     */
    private void showLocatingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null, false);
        TextView textView = (TextView) layout.findViewById(R.id.progress_text);
        textView.setText(TX.getString(R.string.profile_locating));

        progressDialog = new MaterialDialog.Builder(this)
                .customView(layout, false)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .build();

        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * Same dialog as showLocatingDialog, but the text says the app is updating; it is used by
     * saveSelectedCity.
     */
    private void showUpdatingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        View layout = getLayoutInflater().inflate(R.layout.progress_dialog, null, false);
        TextView textView = (TextView) layout.findViewById(R.id.progress_text);
        textView.setText(TX.getString(R.string.updating));

        progressDialog = new MaterialDialog.Builder(this)
                .customView(layout, false)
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are applied, so a cancelled picker leaves countryCode and selectedCityId
        // unchanged; super is called in every case.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1345) {
                try {
                    countryCode = data.getStringExtra("countryCode");
                    String countryName = data.getStringExtra("name");

                    countryView.setText(countryName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            if (requestCode == 1023) {
                try {
                    // A result without the id extra sets -1, so the continue button still asks for
                    // a city.
                    selectedCityId = data.getLongExtra("selected_city_id", -1);
                    String cityName = data.getStringExtra("selected_city_name");
                    String countryCode = data.getStringExtra("selected_country_code");
                    // The country is replaced only when the city picker returned one; otherwise
                    // the current countryCode stays.
                    if (countryCode != null) {
                        this.countryCode = countryCode;
                        String name = CountrySelectionActivity.getCountryName(countryCode);
                        if (name != null) {
                            countryView.setText(name);
                        } else {
                            countryView.setText(TX.getString(R.string.country_text));
                        }
                    }

                    String area = data.getStringExtra("selected_area");

                    // Shows "City, Area" when an area is given, otherwise just the city name.
                    if (!TextUtils.isEmpty(area)) {
                        cityView.setText(cityName + ", " +area);
                    } else {
                        cityView.setText(cityName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initData() {
        registerForEvents();
    }

    /**
     * Closes any open dialog and unregisters from events when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        unregisterFromEvents();
    }

    final void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackClicked() {

    }

    /**
     * Saves the tapped suggestion to the server right away, with no progress dialog and no write
     * to settings.
     */
    @Override
    public void onSuggestionSelected(CitySuggestion suggestion) {

        getApi().updateCity(suggestion.id, new BaseCallback<UpdateCityResponse>() {
            @Override
            public void onResult(UpdateCityResponse response) {
                onCityUpdated();
            }

            @Override
            public void onError(ApiError error) {
                handleApiError(error);
            }
        });
    }

    /**
     * If registration is not finished, opens the main screen. If it is finished in preview mode,
     * clears the pending flag and opens the main screen. Otherwise opens profile filling.
     */
    public void onEvent(RegistrationFinishedEvent event) {
        if (!getApp().getSettings().isRegistrationFinished()) {
            openMainActivity();
        } else if (getApp().getSettings().isPreviewMode()) {
            getApp().getSettings().clearRegistrationPending();
            openMainActivity();
        } else {
            openFillProfile();
        }
    }

    /**
     * Asks the server which city the coordinates fall in. The "locating" dialog stays open until
     * this or selectCity finishes.
     */
    private void locateCity(double lat, double lng) {
        getApi().locateCity(lat, lng, new BaseCallback<LocateCityResponse>() {
            @Override
            public void onResult(LocateCityResponse response) {
                String cCode = response.countryCode;

                // Country not allowed: show a message and close the dialog, leaving countryCode,
                // selectedCityId and the views unchanged.
                if (!getApp().getSettings().isCloudCountryAllowed(cCode)) {
                    showMessage(TX.getString(R.string.profile_country_not_supported));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {

                    try {


                        countryCode = response.countryCode;
                        selectedCityId = response.id;

                        String name = CountrySelectionActivity.getCountryName(countryCode);
                        if (name != null) {
                            countryView.setText(name);
                        } else {
                            countryView.setText(TX.getString(R.string.country_text));
                        }

                        if (!TextUtils.isEmpty(response.area)) {
                            cityView.setText(response.city + ", " +response.area);
                        } else {
                            cityView.setText(response.city);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Called outside the try, so the city is saved even if updating the views
                    // threw.
                    selectCity(response.id);
                }

            }

            @Override
            public void onError(ApiError error) {
                handleApiError(error);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves a located city at once. On success it reveals the content, closes the dialog, stores
     * the response through saveCityInfo and refreshes the presenter.
     */
    private void selectCity(long cityId) {
        getApi().updateCity(cityId, new BaseCallback<UpdateCityResponse>() {
            @Override
            public void onResult(UpdateCityResponse response) {
                fadeInContent();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                getApp().saveCityInfo(response, true);

                getApp().getGlobalPresenter().refresh();

            }

            @Override
            public void onError(ApiError error) {
                handleApiError(error);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Starts profile filling as a new task that clears the old one, with a custom transition, and
     * closes this screen.
     */
    private void openFillProfile() {
        Intent intent = new Intent(this, FillProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fill_profile_enter, R.anim.fill_profile_exit);
        finish();
    }

    /**
     * Closes the dialog first, records the registration mode for analytics, and opens the main
     * screen as a fresh task flagged as just registered.
     */
    private void openMainActivity() {
        dismissDialog();

        if (getApp().getSettings().isPreviewMode()) {
            AnalyticsWrapper.trackPreviewModeRegistered();
        } else {
            AnalyticsWrapper.trackFullModeRegistered();
        }

        Intent main = new Intent(this, MainFragmentActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main.putExtra("just_registered", true);

        openActivity(main);
    }

    /**
     * Back asks for confirmation: confirming closes the screen and cancelling does nothing.
     */
    @Override
    public void onBackPressed() {
        Utils.showConfirmDialogWithCancel(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }
}
