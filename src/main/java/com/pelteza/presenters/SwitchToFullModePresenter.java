/*
 * Moves the app out of preview mode. It wipes local tables and settings but carries over identity,
 * location, cloud-country and resource values, then runs a chain of server calls. Each step starts
 * the next only from its success callback: locate city (or use the stored city), update city, send
 * contacts, load cloud people, save them, prepare the people top, update the profile, load the
 * dashboard, then load resources. Most failures report through a view method and end the chain
 * there. A dashboard failure still tells the view the dashboard has loaded, and a resources
 * failure is ignored. Many callbacks catch and print exceptions, so an error inside a handler
 * stops the chain without reaching the caller.
 */
package com.pelteza.presenters;

import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CloudPeopleResponse;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.api.response.GetResourcesResponse;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.api.response.UpdateContactsResponse;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.app.AppSettings;
import com.pelteza.data.InactiveProfessionsRepository;
import com.pelteza.data.MyNetworkStorage;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.events.ProfileLoadedEvent;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.CloudPeopleResults;
import com.pelteza.models.HomeStats;
import com.pelteza.models.SelectedProfession;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.people.PreparePeopleTopTask;
import com.pelteza.registation.contacts.SendContactsTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SwitchToFullModePresenter extends BasePresenter{
    SwitchToFullModeView view;

    public SwitchToFullModePresenter(SwitchToFullModeView view) {
        this.view = view;
    }

    /**
     * Resolves a city from coordinates. If the returned country is not allowed for the cloud, it
     * falls back to the location city id kept in settings. Either way, updateCity is the next
     * step.
     */
    private void locateCity(double lat, double lng) {
        getApi().locateCity(lat, lng, new BaseCallback<LocateCityResponse>() {
            @Override
            public void onResult(LocateCityResponse result) {
                try {
                    String countryCode = result.countryCode;
                    if (!getApp().getSettings().isCloudCountryAllowed(countryCode)) {
                        long id = getApp().getSettings().getLocationCityId();
                        updateCity(id);
                    } else {
                        updateCity(result.id);
                    }
                } catch (Exception e) {
                    // Any exception here is only printed, so the chain stops silently and the view
                    // is not told.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.showLocateError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On success, saves the city info and reads the current location again for the contact upload.
     * That location may be null, in which case no coordinates are sent.
     */
    private void updateCity(long id) {
        getApi().updateCity(id, new BaseCallback<UpdateCityResponse>() {
            @Override
            public void onResult(UpdateCityResponse result) {
                try {
                    getApp().saveCityInfo(result, true);
                    Location location = getApp().getLocationProvider().getLocation(getApp());
                    sendContacts(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.showUpdateCityError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The order matters. The app state and the stories, cloud people and professions tables are
     * cleared first. Every setting that must survive is then read into locals before clearAll,
     * because the values are restored from those locals afterwards.
     */
    public void switchToFullMode() {
        getApp().resetState();
        PeopleStoriesRepository.clearStories(getDatabase());
        CloudPeopleRepository.clearAll(getDatabase());
        MyNetworkStorage.deleteAllProfessions(getDatabase());

        AppSettings settings = getApp().getSettings();
        String formattedPhone = settings.getFormattedPhone();
        String phone = settings.getPhone();
        String token = settings.getAuthToken();
        String userId = settings.getUserId();
        long cityId = settings.getLocationCityId();
        String city = settings.getLocationCity();
        String countryCode = settings.getLocationCountryCode();
        String country = settings.getCountry();
        boolean avatarRequired = settings.isAvatarRequiredAfterReg();
        int totalRequests = settings.getTotalRequests();
        Set<String> allowedCloudCountries = settings.getAllowedCloudCountries();
        String baseUrl = settings.getStringOrNull("resources_base_url");
        String catUrl = settings.getStringOrNull("resources_categories_url");

        String lowCircleUrl = settings.getStringOrNull("resources_circle_low_url");
        String highCircleUrl = settings.getStringOrNull("resources_circle_high_url");

        String lowNoCircleUrl = settings.getStringOrNull("resources_no_circle_low_url");
        String highNoCircleUrl = settings.getStringOrNull("resources_no_circle_high_url");

        // The API base URL is captured before the wipe and written back right after it.
        String apiBaseUrl = settings.getApiBaseUrl();
        settings.clearAll();
        settings.setApiBaseUrl(apiBaseUrl);

        // Restore the resource URLs wiped by the settings reset
        settings.putString("resources_base_url", baseUrl);
        settings.putString("resources_categories_url", catUrl);
        settings.putString("resources_circle_low_url", lowCircleUrl);
        settings.putString("resources_circle_high_url", highCircleUrl);
        settings.putString("resources_no_circle_low_url", lowNoCircleUrl);
        settings.putString("resources_no_circle_high_url", highNoCircleUrl);

        settings.setPhone(phone);
        settings.setFormattedPhone(formattedPhone);
        settings.setAuthToken(token);
        settings.setUserId(userId);
        settings.setPreviewMode(false);
        getApp().getSettings().setPreviewMode(false);

        settings.setCountry(country);
        settings.setLocationCountry(countryCode);

        settings.setLocationCity(cityId, city);
        // The profile is marked as filled, so full mode does not treat it as incomplete after the
        // reset.
        settings.markProfileFilled();

        // The saved set of allowed cloud countries is written back as a new list built from that
        // set.
        settings.setAllowedCloudCountries(new ArrayList<>(allowedCloudCountries));
        settings.setAvatarRequiredAfterReg(avatarRequired);
        settings.setTotalRequests(totalRequests);
        // Push registration runs only after the credentials above have been restored.
        GCMUtils.register(getApp());

        // With a location fix, the city is resolved from its coordinates. Without one, the city id
        // captured before the reset is used directly.
        Location location = getApp().getLocationProvider().getLocation(getApp());
        if (location != null) {
            locateCity(location.getLatitude(), location.getLongitude());
        } else {
            updateCity(cityId);
        }
    }

    /**
     * Uploads contacts, forcing the upload when the settings do not mark contacts as uploaded. On
     * success it stores the returned checksum, marks contacts uploaded and continues with
     * loadCloudPeople.
     */
    private void sendContacts(Location location) {
        boolean uploaded = getApp().getSettings().isContactsUploaded();
        SendContactsTask task = new SendContactsTask(new SendContactsTask.OnContactsSentCallback() {
            @Override
            public void onContactsSent(UpdateContactsResponse response, String crc) {
                getApp().getSettings().setCurrentContactsCrc32(crc);
                getApp().getSettings().markContactsUploaded();

                loadCloudPeople();
            }

            @Override
            public void onContactsSendFailed(ApiError error) {
                try {
                    view.showContactsError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getApp());

        if (location != null) {
            task.setLocation(location.getLatitude(), location.getLongitude());
        }

        // For example, uploaded=false gives setForceUpdate(true), and uploaded=true gives false.
        task.setForceUpdate(!uploaded);

        task.execute();
    }



    /**
     * On success, stores the requests count as the home indicator, saves the stories, updates the
     * badge and marks home loaded. It then starts loadResources without waiting for it and
     * notifies the view. On error it still marks home loaded and notifies the view, so the view
     * hears that loading ended either way.
     */
    final void loadDashboard() {
        getApi().getDashboard(new BaseCallback<DashboardResponse>() {
            @Override
            public void onResult(DashboardResponse result) {
                try {
                    getApp().getSettings().setHomeNewIndicator(result.getRequestsCount());
                    PeopleStoriesRepository.saveStories(getDatabase(), result.peopleStories);
                    getApp().updateBadgeCount();
                    getApp().getSettings().markHomeLoaded();
                    loadResources();

                    view.onDashboardLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    getApp().getSettings().markHomeLoaded();
                    view.onDashboardLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the resources into the settings preferences. The resources_loaded flag is set only
     * once the save listener fires, and an error leaves the flag unchanged with no report.
     */
    final void loadResources() {
        getApi().getResources(new BaseCallback<GetResourcesResponse>() {
            @Override
            public void onResult(final GetResourcesResponse result) {
                ResourcesStorage.saveResources(getApp().getSettings().getPreferences(), result, new ResourcesStorage.OnResourcesSavedListener() {
                    @Override
                    public void onResourcesSaved() {
                        getApp().getSettings().putBoolean("resources_loaded",true);
                    }
                });
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Stores three counters: total friends, the number of items received in this response, and the
     * friends count used as the filter count. In demo mode it also records total friends in
     * HomeStats. The save step then continues the chain.
     */
    final void loadCloudPeople() {
        getApi().getCloudPeople(new BaseCallback<CloudPeopleResponse>() {
            @Override
            public void onResult(CloudPeopleResponse result) {
                final CloudPeopleResults results = result.results;
                int filterCount = result.getFriendsCount();
                if (isDemo()) {
                    HomeStats.setTotalFriends(getApp(), result.getTotalFriends());
                }

                getApp().getSettings().putInt("people_total_count", results.totalFriends);
                getApp().getSettings().putInt("people_loaded_count", results.items.size());
                getApp().getSettings().putInt("friends_count", filterCount);

                savePeople(filterCount, results);
            }

            @Override
            public void onError(ApiError error) {
                // The people top is flagged as loaded even on failure, and the chain does not go
                // on to the profile or the dashboard.
                getApp().getSettings().putBoolean("people_top_loaded", true);
                view.showPeopleError(error);
            }
        });
    }

    /**
     * The cloud checksum is stored only after the async save completes, and only then is the
     * people top prepared from the same results.
     */
    private void savePeople(int filterCount, final CloudPeopleResults results) {
        CloudPeopleRepository.savePeopleAsync(filterCount, results.items, new CloudPeopleRepository.OnPeopleSavedListener() {
            @Override
            public void onPeopleSaved() {
                getSettings().setCloudCrc(results.crc32);
                loadPeopleTop(results);
            }
        });
    }

    private void loadPeopleTop(CloudPeopleResults results) {
        PreparePeopleTopTask task = new PreparePeopleTopTask(getApp(), new PreparePeopleTopTask.OnPeopleTopPreparedListener() {
            @Override
            public void onPeopleTopPrepared() {
                getApp().getSettings().putBoolean("people_top_loaded", true);
                updateProfile();
            }
        });
        // Runs on the thread pool executor with the results as its argument. When it finishes, the
        // people top is flagged as loaded and the profile is updated.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, results);
    }

    /**
     * Stores the name, avatar checksum and creation time, and saves the profile to HomeStats. It
     * rebuilds the selected professions, replaces the inactive ones and posts ProfileLoadedEvent.
     * It then stores the location country, marks the profile loaded and moves on to the dashboard.
     */
    final void updateProfile() {
        getApi().updateProfile(new BaseCallback<UpdateProfileResponse>() {
            @Override
            public void onResult(UpdateProfileResponse result) {
                getApp().getSettings().putString("user_name", result.fullname);
                getApp().getSettings().putString("avatar_crc", result.profileImageCrc32);
                getApp().getSettings().putLong("account_created", result.createdOn);

                HomeStats.saveProfile(getApp(), result);

                // The selected professions table is emptied first, so the saved set matches the
                // server's list exactly.
                SelectedProfession.removeAll(getDatabase());

                List<Long> idList = result.getProfessionsIds();
                // Local profession entries for the returned ids, keyed by id, used to enrich the
                // server's professions.
                LongSparseArray<AllProfessionsItem> existing = AllProfessionsItem.findByIds(getDatabase(), idList);

                List<SelectedProfession> selected = result.professions;
                for (SelectedProfession profession : selected) {
                    // For example, a returned profession with id 42 gets the local data when id 42
                    // exists in the local table. Otherwise it is saved with only the server data.
                    AllProfessionsItem item = existing.get(profession.id);
                    if (item != null) {
                        profession.setData(item);
                    }
                }

                SelectedProfession.save(getDatabase(), selected);
                InactiveProfessionsRepository.clear(getDatabase());
                InactiveProfessionsRepository.saveAll(getDatabase(), result.inactiveProfessions);
                getApp().updateContactIds(result.getProfessionsIds());
                EventBus.getDefault().post(new ProfileLoadedEvent(result));

                getApp().getSettings().setLocationCountry(result.locCountryCode);
                getApp().getSettings().markProfileLoaded();
                loadDashboard();


            }

            @Override
            public void onError(ApiError error) {
                try {
                    // The profile is marked loaded even on failure. The chain ends here and the
                    // dashboard is not loaded.
                    getApp().getSettings().markProfileLoaded();
                    view.showProfileError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
