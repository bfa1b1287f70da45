/*
 * Shows the user's profile as a list of label and value rows, built from stored preferences and
 * settings, and then refreshes it from the server. onCreate sets up the toolbar and list,
 * registers for events and calls fetchProfile. When that response arrives, and no profession
 * upload is running, the code saves the city, country, professions, inactive professions and
 * stats, then rebuilds the rows. It may then look up the city of the device's current location
 * and, if it differs, update the first row and the stored location. The adapter field is shared by
 * these callbacks and the CityUpdatedEvent handler.
 */
package com.pelteza.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelteza.R;
import com.pelteza.account.city.ChangeCityActivity;
import com.pelteza.adapters.UserSettingsRecyclerViewAdapter;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetProfessionsResponse;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.data.InactiveProfessionsRepository;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.events.CityUpdatedEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.HomeStats;
import com.pelteza.models.Profession;
import com.pelteza.models.SelectedProfession;
import com.pelteza.models.UserSettingsStatsItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's item listener, but both listener callbacks are empty, so row clicks and
 * edit requests do nothing here.
 */
public class AccountActivity extends CheckMateActivity implements UserSettingsRecyclerViewAdapter.OnItemClickListener {

    /**
     * Looked up and given its layout manager in setupToolbar, so that method must run before
     * setupRecyclerView attaches the adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Null until setupRecyclerView runs; the network callbacks and the event handler all update
     * the rows through this adapter.
     */
    UserSettingsRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TX.setActivityLayout(this, R.layout.activity_account, getLanguageCode());
        // setupToolbar also prepares recyclerView, so this call must come before
        // setupRecyclerView. fetchProfile comes last because its callback rebuilds the adapter's
        // rows.
        setupToolbar();
        setupRecyclerView();
        registerForEvents();
        fetchProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opening the delete screen does not consume the event; the item is still passed to the
        // base class, whose result is returned in every case.
        if (id == R.id.action_delete) {
            startActivity(new Intent(this, DeleteAccountActivity.class));
            overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(TX.getString(R.string.my_profile_title));
        toolbar.setOverflowIcon(ContextCompat.getDrawable(AccountActivity.this, R.drawable.ic_action_overflow_white));
        setupToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The list is configured here rather than in setupRecyclerView: a vertical
        // LinearLayoutManager must be set before the adapter is attached.
        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setupRecyclerView() {
        adapter = new UserSettingsRecyclerViewAdapter(this, buildStatsItems(), this, false, false);
        adapter.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountActivity.this, ChangeCityActivity.class);
                // Opens the manual city picker with request code 1023.
                startActivityForResult(i, 1023);
            }
        });
        // Edit mode, which lets the user change the city by hand, is on only when no current
        // location is available. While it is on, updateCityFromLocation skips the automatic city
        // lookup.
        Location loc = getApp().getLocationProvider().getLocation(getApp());
        adapter.setEditMode(loc == null);

        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("DefaultLocale")
    final List<UserSettingsStatsItem> buildStatsItems() {
        List<UserSettingsStatsItem> items = new ArrayList<>();
        // Raw preferences hold the cached stats and location strings. fetchProfile refreshes them
        // through HomeStats.saveProfile, and updateCityFromLocation writes the location keys.
        SharedPreferences prefs = CheckMateApp.getInstance().getSettings().getPreferences();

        // The location row must stay first: onEvent replaces index 0 and updateCityFromLocation
        // sets it as the header item.
        items.add(buildLocationItem(prefs.getString("location_name", null),
                prefs.getString("location_area", null), prefs.getString("profile_location_country", null)));
        String userName = getApp().getSettings().getStringOrNull("user_name");
        if (userName == null) {
            userName = TX.getString(R.string.checkmate_member);
        }
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.name_lable), userName, 0));

        String joinedDate = TX.getString(R.string.checkmate_member);
        long regTime = getApp().getSettings().getLong("account_created");
        // The stored value is in seconds and is scaled to milliseconds for Date, e.g. 1500000000
        // becomes 1500000000000. A missing value of 0 stays 0 and keeps the member label.
        regTime *= 1000L;
        if (regTime != 0) {
            Date date = new Date(regTime);
            java.text.DateFormat df = DateFormat.getDateFormat(this);
            joinedDate = df.format(date);
        }
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.joined_lable), joinedDate, 0));

        int friendsCount = prefs.getInt("total_friends", 0);
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.friends_lable), String.valueOf(friendsCount), 0));
        int specialitiesCount = prefs.getInt("total_professions", 0);
        // A zero count shows the member label instead of "0"; the friends count above shows a
        // plain 0.
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.specialities_lable), (specialitiesCount == 0 ? TX.getString(R.string.checkmate_member) : String.valueOf(specialitiesCount)), 0));
        int specialistsCount = prefs.getInt("specialists_count", 0);
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.specialists_profile), (specialistsCount == 0 ? TX.getString(R.string.checkmate_member) : String.valueOf(specialistsCount)), 0));
        float responseRate = prefs.getFloat("response_rate", 0);
        // A positive rate is rounded to a whole percent, e.g. 87.6 becomes "88%"; 0 or less shows
        // the member label. This default-locale format is what the lint suppression on the method
        // covers.
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.response_rate_lable), responseRate > 0 ? String.format("%.0f%%", responseRate) : TX.getString(R.string.checkmate_member), 0));
        float responseTime = prefs.getFloat("response_time", 0);
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.response_time_lable), Utils.formatDuration(responseTime), 0));
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.fcm_got_help), prefs.getInt("got_help", 0) + "", 0));
        items.add(new UserSettingsStatsItem(null, TX.getString(R.string.fcm_people_got_help_received), prefs.getInt("people_got_help", 0) + "", 0));
        // The professions row is last, because loadProfessions later replaces it through
        // updateFooterValue.
        items.add(buildProfessionsItem());
        return items;
    }

    /**
     * Three outcomes: no saved selection gives the member label; ids that don't resolve locally
     * start a server fetch and show a loading text; otherwise the resolved keywords are joined one
     * per line.
     */
    private UserSettingsStatsItem buildProfessionsItem() {
        String selectedProfessionIds = getApp().getSettings().getSelectedProfs();
        UserSettingsStatsItem professionsItem;
        if (selectedProfessionIds == null) {
            professionsItem = new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), TX.getString(R.string.checkmate_member), 0);
        } else {
            StringBuilder professions = new StringBuilder();
            // Uses the platform line separator, with "\n" as a fallback if the property is unset.
            String NL = System.getProperty("line.separator", "\n");
            boolean professionsAvailable = true;
            List<Profession> professionsList = AllProfessionsItem.getSelectedProfessions(selectedProfessionIds);
            // A null or empty local lookup means the professions are not stored yet, so they are
            // fetched by id.
            if (professionsList == null || professionsList.size() <= 0) {
                professionsAvailable = false;
            }
            if (!professionsAvailable) {
                loadProfessions(selectedProfessionIds);
                professionsItem = new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), TX.getString(R.string.loading), 0);
            } else {
                // Separators go only between keywords, e.g. [A, B] gives "A" NL "B". A trailing
                // "\n" is added when the row is created.
                int i = 0;
                for (Profession item : professionsList) {
                    professions.append(item.keyword);
                    if (i < professionsList.size() - 1) {
                        professions.append(NL);
                    }
                    ++i;
                }
                // An empty join, e.g. one profession with an empty keyword, falls back to the
                // member label.
                if (professions.length() == 0) {
                    professionsItem = new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), TX.getString(R.string.checkmate_member), 0);
                } else {
                    professionsItem = new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), professions.toString() + "\n", 0);
                }
            }
        }
        return professionsItem;
    }

    /**
     * Asynchronously fetches the professions for the given ids and replaces the footer row: member
     * label if there are no results, a hint text on error, and the joined keywords once storage
     * has saved the list.
     */
    private void loadProfessions(String selectedProfessionIds) {
        getApi().getProfessions(selectedProfessionIds, new BaseCallback<GetProfessionsResponse>() {
            @Override
            public void onResult(GetProfessionsResponse response) {
                if (response.hasResults()) {
                    final List<Profession> list = response.professions;
                    ProfessionsStorage.saveProfessions(list, new ProfessionsStorage.OnProfessionsSavedListener() {
                        @Override
                        public void onProfessionsSaved() {
                            // Uses the same joining rule as buildProfessionsItem; change both
                            // together so the row looks the same whether it was built locally or
                            // loaded.
                            StringBuilder professions = new StringBuilder();
                            String NL = System.getProperty("line.separator", "\n");
                            int i = 0;
                            for (Profession item : list) {
                                professions.append(item.keyword);
                                if (i < list.size() - 1) {
                                    professions.append(NL);
                                }
                                ++i;
                            }
                            if (professions.length() == 0) {
                                adapter.updateFooterValue(new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), TX.getString(R.string.checkmate_member), 0));
                            } else {
                                adapter.updateFooterValue(new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), professions.toString() + "\n", 0));
                            }
                        }
                    });
                } else {
                    adapter.updateFooterValue(new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), TX.getString(R.string.checkmate_member), 0));
                }
            }

            @Override
            public void onError(ApiError error) {
                adapter.updateFooterValue(new UserSettingsStatsItem(null, TX.getString(R.string.my_profession), TX.getString(R.string.member_profession_hint), 0));
                handleApiError(error);
            }
        });
    }

    /**
     * Requests the current profile from the server and stores what it returns. The location check
     * in updateCityFromLocation runs after every successful response, even when storing is
     * skipped.
     */
    private void fetchProfile() {
        getApi().updateProfile(new BaseCallback<UpdateProfileResponse>() {
            @Override
            public void onResult(UpdateProfileResponse response) {
                // While professions are uploading, the server's copy is not stored, so it cannot
                // overwrite the local selection during the upload.
                if (!getApp().getGlobalPresenter().isUploadingProfessions()) {
                    getApp().getSettings().setLocationCity(response.locId, response.locName);
                    getApp().getSettings().setLocationCountry(response.locCountryCode);
                    getApp().updateContactIds(response.getProfessionsIds());
                    List<Long> ids = response.getProfessionsIds();
                    // Maps ids to locally stored profession records; the map may be null. Entries
                    // without a local match keep the server data as received.
                    LongSparseArray<AllProfessionsItem> professions = AllProfessionsItem.findByIds(getDatabase(), ids);
                    List<SelectedProfession> selected = response.professions;
                    for (SelectedProfession profession : selected) {
                        AllProfessionsItem item = professions != null ? professions.get(profession.id) : null;
                        if (item != null) {
                            profession.setData(item);
                        }
                    }
                    SelectedProfession.save(getDatabase(), selected);
                    // Clearing before saving makes the stored inactive list match the response
                    // exactly, with no leftovers from earlier responses.
                    InactiveProfessionsRepository.clear(getDatabase());
                    InactiveProfessionsRepository.saveAll(getDatabase(), response.inactiveProfessions);

                    HomeStats.saveProfile(AccountActivity.this, response);
                    // Rebuilds every row from the values just saved.
                    if (adapter != null) {
                        adapter.setItems(buildStatsItems());
                    }
                }
                updateCityFromLocation(response.locId);
            }

            @Override
            public void onError(ApiError error) {
                handleApiError(error);
            }
        });
    }

    /**
     * Runs only when edit mode is off and a location is available. If the server's city for the
     * current coordinates differs from the profile's cityId, it refreshes global state, replaces
     * the first row, and writes both the settings city and the raw preference keys that
     * buildStatsItems reads, so later rebuilds show the same place.
     */
    private void updateCityFromLocation(final long cityId) {
        // adapter is always set by this point, because onCreate calls setupRecyclerView before
        // fetchProfile.
        if(!adapter.isEditMode()) {
            Location loc = getApp().getLocationProvider().getLocation(getApp());
            if (loc != null) {
                getApi().locateCity(loc.getLatitude(), loc.getLongitude(), new BaseCallback<LocateCityResponse>() {
                    @Override
                    public void onResult(LocateCityResponse response) {
                        if (cityId != response.id) {
                            getApp().refreshGlobalState(true);
                            adapter.setHeaderItem(buildLocationItem(response.city, response.area, response.countryCode));

                            getApp().getSettings().setLocationCity(response.id, response.city);
                            getApp().getSettings().setLocationCountry(response.countryCode);
                            getApp().getSettings().putString("location_name", response.city);
                            getApp().getSettings().putString("location_area", response.area);
                            getApp().getSettings().putString("profile_location_country", response.countryCode);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        handleApiError(error);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish so the backward slide animation plays instead of the default one.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    @Override
    public void onItemSelected(int id) {

    }

    @Override
    public void onEditRequested(EditText field, ImageView editIcon, boolean isEditMode) {

    }

    /**
     * Joins the non-empty parts as name, newline, area, comma, country. For example, "A", "B", "C"
     * gives "A\nB, C"; "A", empty, "C" gives "A\nC"; if all are empty, the member label is shown.
     */
    private UserSettingsStatsItem buildLocationItem(String locName, String locArea, String locCountry) {
        StringBuilder location = new StringBuilder();
        if (!TextUtils.isEmpty(locName)) {
            location.append(locName + "\n");
        }

        boolean hasArea = !TextUtils.isEmpty(locArea);
        if (hasArea) {
            location.append(locArea);
        }

        if (!TextUtils.isEmpty(locCountry)) {
            if (hasArea) {
                location.append(", ");
            }
            location.append(locCountry);
        }

        String locString = location.length() > 0 ? location.toString() : TX.getString(R.string.checkmate_member);
        return new UserSettingsStatsItem(null, TX.getString(R.string.my_lacation), locString, 0);
    }

    /**
     * Event-bus handler, active between registerForEvents in onCreate and unregisterFromEvents in
     * onDestroy. It replaces row 0 with the new city and sets edit mode to the opposite of
     * isLocationDetected. Any exception is printed and swallowed, so a bad event leaves the rows
     * unchanged.
     */
    public void onEvent(CityUpdatedEvent event) {
        try {
            final boolean isSpecialist = getApp().getSettings().isLocationDetected();

            UserSettingsStatsItem locationItem = buildLocationItem(event.cityName, event.area, event.countryCode);
            adapter.replaceItem(0, locationItem);
            adapter.setEditMode(!isSpecialist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery so onEvent is not called on a destroyed activity.
        unregisterFromEvents();
    }
}
