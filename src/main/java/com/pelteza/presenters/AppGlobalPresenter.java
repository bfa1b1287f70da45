package com.pelteza.presenters;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CloudPeopleResponse;
import com.pelteza.api.response.CloudUpdatesResponse;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.api.response.FindByContactsResponse;
import com.pelteza.api.response.FindCityResponse;
import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.api.response.GetConversationResponse;
import com.pelteza.api.response.GetFieldsResponse;
import com.pelteza.api.response.GetGlobalFriendsResponse;
import com.pelteza.api.response.GetInboxResponse;
import com.pelteza.api.response.GetNetworkCategoriesResponse;
import com.pelteza.api.response.GetProfileResponse;
import com.pelteza.api.response.GetRequestDetailsResponse;
import com.pelteza.api.response.GetResourcesResponse;
import com.pelteza.api.response.HomePageResponse;
import com.pelteza.api.response.LocalizationResponse;
import com.pelteza.api.response.PeopleSearchResponse;
import com.pelteza.api.response.PeopleUpdatesResponse;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.api.response.SendMessageResponse;
import com.pelteza.api.response.SendPingResponse;
import com.pelteza.api.response.SetUserAvatarResponse;
import com.pelteza.api.response.TransferProfessionsResponse;
import com.pelteza.api.response.UploadProfessionsResponse;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.chat.ChatView;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.RequestsRepository;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.events.ProfileProfessionsUpdatedEvent;
import com.pelteza.events.RequestDetailsFailedEvent;
import com.pelteza.events.RequestDetailsLoadedEvent;
import com.pelteza.events.RequestsPageLoadedEvent;
import com.pelteza.events.UserAvatarSetEvent;
import com.pelteza.events.UserDetailsLoadedEvent;
import com.pelteza.localization.LanguageLoader;
import com.pelteza.messages.ExpiredChecker;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.CloudPeopleResults;
import com.pelteza.models.CloudPerson;
import com.pelteza.models.HomeStats;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.ProfessionsParsingResult;
import com.pelteza.models.SelectedProfession;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.people.PreparePeopleTopTask;
import com.pelteza.registation.ContactsProfessionsParser;
import com.pelteza.registation.ResourcesLoader;
import com.pelteza.registation.city.CityActivity;
import com.pelteza.registation.contacts.SendContactsTask;
import com.pelteza.search.PeopleSearchView;
import com.pelteza.search.SearchView;
import com.pelteza.uiutils.Dialogs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for global app features, which should be accessible from different activities at
 * different times
 */
public class AppGlobalPresenter extends BasePresenter {

    long lastRequestTime;
    SearchView searchView;
    boolean dashboardRequested;
    boolean expiredChecked;
    boolean professionsRequested;
    boolean requestsLoading = false;

    public void loadRequests() {
        if (this.requestsLoading) {
            return;
        }

        AsyncTask<Void, Void, Integer> asyncWorker = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                requestsLoading = true;
                lastRequestTime = System.currentTimeMillis();
                int storedRequests = countStoredRequests();
                int perPage = getApp().getSettings().getRequestsPageSize();
                try {
                    // resume from the page that the already stored requests reach
                    int firstPage = 1;
                    if (storedRequests > 0 && perPage > 0) {
                        firstPage = storedRequests / perPage;
                    }
                    if (firstPage < 1) {
                        firstPage = 1;
                    }

                    GetInboxResponse response = getApi().getInbox(firstPage);
                    if (response == null) {
                        return 0;
                    }

                    getApp().getSettings().setTotalRequests(response.totalRequests);

                    if (!response.hasResults()) {
                        return 1;
                    }
                    RequestsRepository.prepareAndSaveRequests(getApp(), response.requests);

                    if (!response.islastPage()) {
                        int firstSubsequentPage = response.pageCurrent + 1;
                        int lastPage = response.pagesTotal + 1;
                        for (int i = firstSubsequentPage; i < lastPage; i++) {
                            response = getApi().getInbox(i);
                            if (!response.hasResults()) {
                                return 1;
                            }
                            RequestsRepository.prepareAndSaveRequests(getApp(), response.requests);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                requestsLoading = false;
                EventBus.getDefault().post(new RequestsPageLoadedEvent(true));
            }
        };

        if (Build.VERSION.SDK_INT >= 11) {
            asyncWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncWorker.execute();
        }
    }

    public int countStoredRequests() {
        try {
            Cursor cursor = getDatabase().query("requests", new String[]{"_id"}, null, null, null, null, null);
            if (cursor == null) {
                return 0;
            } else {
                int result = cursor.getCount();
                cursor.close();
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    public void loadFirstPage() {
        if (!this.dashboardRequested) {
            this.dashboardRequested = true;
            getApi().getHomePage(new BaseCallback<HomePageResponse>() {
                @Override
                public void onResult(HomePageResponse response) {

                    if (searchView != null) {
                        searchView.setResults(response.peopleTop.results.items, response.peopleTop.results.crc32);
                    }
                    searchView = null;
                }

                @Override
                public void onError(ApiError e) {
                    if (searchView != null) {
                        searchView.loadingFailed(e);
                    }
                    searchView = null;
                }
            });
        }

    }

    public boolean isDashboardRequested() {
        return this.dashboardRequested;
    }

    public void loadPeopleSearch(long id, int params, String query) {
        final long requestTime = System.currentTimeMillis();
        getApi().searchPeople(id, params, query, new BaseCallback<PeopleSearchResponse>() {
            @Override
            public void onResult(PeopleSearchResponse result) {
                CloudPeopleResults results = result.results;
                if (results != null && searchView != null) {
                    searchView.setResults(results.items, results.crc32);
                }
            }

            @Override
            public void onError(ApiError e) {
                if (searchView != null) {
                    searchView.loadingFailed(e);
                }
            }
        });
    }

    boolean contactsSending = false;

    public void sendContacts() {
        boolean forceUpdate = getApp().getSettings().isContactsParsingEnabled();
        SendContactsTask worker = new SendContactsTask(new SendContactsTask.ContactsListener() {
            @Override
            public void onSuccess(final int totalContacts, final List<AllProfessionsItem> professions) {
                getApp().getSharedData().contactsSent = true;
                getApp().registerUser. isNewUser = true;
                getApp().getSettings().markHasContacts();
                if (professions != null) {
                    ProfessionsStorage.saveProfessions(professions, new ProfessionsStorage.OnProfessionsSavedListener() {
                        @Override
                        public void onProfessionsSaved() {
                            if (getApp().getSettings().isContactsParsingEnabled()) {
                                parseContactsProfessions(professions);
                            } else {
                                getApp().getSettings().putBoolean2("professions_loaded", true);
                                getApp().checkRegistrationFinished();
                                loadSettings(true);
                            }

                            contactsSending = false;
                        }
                    });
                } else {
                    contactsSending = false;
                    getApp().checkRegistrationFinished();
                }
            }

            @Override
            public void onError(ApiError e) {
                contactsSending = false;
                showApiError(e);
            }
        }, getApp());

        Location location = getApp().getLastLocation();
        if (location != null) {
            worker.setLocation(location.getLatitude(), location.getLongitude());
        }
        worker.setForceUpdate(!forceUpdate);
        this.contactsSending = true;
        worker.execute();
    }

    private void showApiError(ApiError e) {
        Dialogs.showErrorDialog(getApp(), e.getCode(), e.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendContacts();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getApp().getCurrentActivity().finish();
            }
        });
    }

    public boolean isSendingContacts() {
        return this.contactsSending;
    }

    public void loadLanguage(final boolean updateUi) {
        final LanguageLoader loader = new LanguageLoader(getApp().getSettings().getLang());
        getApi().getLocalization(loader.getFallbackLocale(), loader.getLocale(), new BaseCallback<LocalizationResponse>() {
            @Override
            public void onResult(LocalizationResponse result) {
                loader.saveResources(updateUi, result, getApp());
                if (updateUi) {
                    loadAllProfessions(true);
                }
            }

            @Override
            public void onError(ApiError e) {
                if(updateUi){
                    Dialogs.showErrorDialog(getApp(), e.getCode(), e.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadLanguage(updateUi);
                        }
                    }, null);
                } else {
                    loadLanguage(updateUi);
                }
            }
        });
    }

    public void detectCity(boolean forceUpdate) {

        Location location = getApp().getLocationProvider().getLocation(getApp());
        if (location == null) {
            Intent cityActivity = new Intent(getApp(), CityActivity.class);
            getApp().startActivityWithIntent(cityActivity);
        } else {
            getApi().findCity(location.getLatitude(), location.getLongitude(), new BaseCallback<FindCityResponse>() {

                @Override
                public void onResult(FindCityResponse result) {

                }

                @Override
                public void onError(ApiError e) {

                }
            });
        }
    }

    private void loadUserDetails(long id) {
        getApi().getRequestDetails(id, new BaseCallback<GetRequestDetailsResponse>() {
            @Override
            public void onResult(GetRequestDetailsResponse result) {
                ArrayList<CloudPerson> synchronizedViewers = new ArrayList<CloudPerson>();
                ArrayList<CloudPerson> synchronizedResponders = new ArrayList<CloudPerson>();
                if (result.responders != null) {
                    long myId = getApp().getSettings().getUserIdAsLong();
                    for (CloudPerson responder : result.responders) {
                        if (responder.id == myId) {
                            responder.isMe = true;
                        }
                        if (responder.requestTime == null || responder.requestTime.isEmpty()) {
                            responder.requestTime = "00:00";
                        }
                        synchronizedResponders.add(responder);
                    }
                }
                if (result.viewers != null) {
                    for (CloudPerson viewer : result.viewers) {
                        synchronizedViewers.add(viewer);
                    }
                }
                getApp().getGlobalEvents().post(new UserDetailsLoadedEvent(synchronizedResponders, synchronizedViewers));
            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    public void ensureStartupData(boolean isRegister) {
        AppSettings settings = getApp().getSettings();
        if (!settings.isProfileLoaded()) {
            loadSettings(true);
        }
        if (!settings.isPeopleTopLoaded()) {
            loadPeople();
        }
        if (!settings.isHomeLoaded() && !isRegister) {
            loadDashboard();
        }
        if (!settings.isFieldsLoaded()) {
            loadUserProfile(true);
        }
        if (!settings.isResourcesLoaded()) {
            loadResources(true);
        }
        if (!settings.isProfessionsLoaded()) {
            getApp().getGlobalPresenter().loadAllProfessions(true);
        }

        getApp().checkRegistrationFinished();
    }


    public void loadDashboard() {
        getApi().getDashboard(new BaseCallback<DashboardResponse>() {
            @Override
            public void onResult(DashboardResponse result) {
                getApp().getSettings().setHomeNewIndicator(result.getRequestsCount());
                PeopleStoriesRepository.saveStories(getDatabase(), result.peopleStories);
                getApp().onDashboardLoaded();
                getApp().getSettings().markHomeLoaded();
                getApp().checkRegistrationFinished();
            }

            @Override
            public void onError(ApiError e) {
                getApp().getSettings().markHomeLoaded();
                getApp().checkRegistrationFinished();
            }
        });
    }

    public void loadResources(final boolean needDialog) {
        getApi().getResources(new BaseCallback<GetResourcesResponse>() {
            @Override
            public void onResult(final GetResourcesResponse response) {
                ResourcesStorage.saveResources(getApp().getSettings().getPreferences(), response, new ResourcesStorage.OnResourcesSavedListener() {
                    @Override
                    public void onResourcesSaved() {
                        if (needDialog) {
                            saveResources(response);
                        } else {
                            getApp().getSettings().putBoolean2("resources_loaded", true);
                            getApp().checkRegistrationFinished();
                        }
                    }
                });

            }

            @Override
            public void onError(ApiError e) {
                if (needDialog) {
                    Dialogs.showErrorDialog(getApp(), e.getCode(), e.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadResources(needDialog);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().getCurrentActivity().finish();
                        }
                    });
                } else {
                    getApp().getCurrentActivity().handleApiError(e);
                }
            }
        });
    }

    private void saveResources(GetResourcesResponse response) {
        ResourcesLoader worker = new ResourcesLoader(response, new ResourcesLoader.CategoryIconsListener() {
            @Override
            public void onIconsLoaded() {
                getApp().getSettings().putBoolean2("resources_loaded", true);
                getApp().checkRegistrationFinished();
            }
        });
        worker.loadIcons();
    }

    public void loadPeople() {
        getApi().getCloudPeople(new BaseCallback<CloudPeopleResponse>() {
            @Override
            public void onResult(CloudPeopleResponse result) {
                final CloudPeopleResults results = result.results;
                final int friendsCount = result.getFriendsCount();
                HomeStats.setTotalFriends(getApp(), result.getTotalFriends());

                getApp().getSettings().putInt2("people_total_count", results.totalFriends);
                getApp().getSettings().putInt2("people_loaded_count", results.items.size());
                getApp().getSettings().putInt2("friends_count", friendsCount);

                savePeople(friendsCount, results);
            }

            @Override
            public void onError(ApiError e) {
                getApp().getSettings().putBoolean2("people_top_loaded", true);
                getApp().checkRegistrationFinished();
            }
        });
    }

    private void savePeople(final int friendsCount, final CloudPeopleResults results) {
        CloudPeopleRepository.savePeopleAsync(friendsCount, results.items, new CloudPeopleRepository.OnPeopleSavedListener() {
            @Override
            public void onPeopleSaved() {
                getApp().getSettings().putString2("cloud_crc", results.crc32);
                PreparePeopleTopTask worker = new PreparePeopleTopTask(getApp(), new PreparePeopleTopTask.OnPeopleTopPreparedListener() {
                    @Override
                    public void onPeopleTopPrepared() {
                        getApp().getSettings().putBoolean2("people_top_loaded", true);
                        getApp().checkRegistrationFinished();
                    }
                });
                worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, results);
            }
        });
    }

    public void loadAllProfessions(final boolean needDialog) {
        getApi().getAllProfessions(0, new BaseCallback<GetAllProfessionsResponse>() {
            @Override
            public void onResult(final GetAllProfessionsResponse response) {
                ProfessionsStorage.saveProfessions(response.professions, new ProfessionsStorage.OnProfessionsSavedListener() {
                    @Override
                    public void onProfessionsSaved() {
                        getSettings().putInt2("professions_revision", response.revision);
                        if (getSettings().isContactsParsingEnabled()) {
                            parseContactsProfessions(response.professions);
                        } else {
                            getApp().getSettings().putBoolean2("professions_loaded", true);
                            getApp().checkRegistrationFinished();
                            if (needDialog) {
                                loadSettings(true);
                            }
                        }

                        contactsSending = false;
                    }
                });

            }

            @Override
            public void onError(ApiError e) {
                if (needDialog) {
                    Dialogs.showErrorDialog(getApp(), e.getCode(), e.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAllProfessions(needDialog);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().getCurrentActivity().finish();
                        }
                    });
                } else {
                    getApp().getCurrentActivity().handleApiError(e);
                }

            }
        });
    }

    public void parseContactsProfessions(List<AllProfessionsItem> professions) {

        int minRequired = getApp().getSettings().getInt2("minRequiredProfessions");
        int maxFound = getApp().getSettings().getInt2("maxFoundProfessions");
        ContactsProfessionsParser parser = new ContactsProfessionsParser(minRequired, maxFound);
        parser.setListener(new ContactsProfessionsParser.ProfessionsParsedListener() {
            @Override
            public void onParserSuccess(List<ProfessionsParsingResult> professions, int iterationCounter) {
                saveProfessions(professions);
            }

            @Override
            public void onParserError(ApiError e) {

            }
        });
        parser.startParsing(professions);
    }

    private void saveProfessions(final List<ProfessionsParsingResult> professions) {
        getApi().transferProfessions(professions, new BaseCallback<TransferProfessionsResponse>() {
            @Override
            public void onResult(TransferProfessionsResponse result) {
                getApp().getSettings().putInt2("friends_count", result.getFriendsCount());
                getApp().getSettings().putBoolean2("professions_loaded", true);
                getApp().checkRegistrationFinished();
                loadSettings(true);
            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    public void loadSettings(boolean recreateActivity) {
        loadPreferences(recreateActivity, false);
    }

    public void loadPreferences(final boolean recreateActivity, final boolean requestCategories) {
        getApi().getProfile(new BaseCallback<GetProfileResponse>() {
            @Override
            public void onResult(GetProfileResponse response) {
                if (response.wasModified()) {
                    AppSettings.setPreferences(response.preferences, getApp());
                }

                getApp().getSettings().setHasUploadedContacts(response.hasContacts());
                getApp().getSettings().setProfilePhotoUrl(response.getAvatar());
            }

            @Override
            public void onError(ApiError e) {
            }
        });
    }

    public void loadProfessions() {
        if (!this.professionsRequested) {
            this.professionsRequested = true;
            int revision = getApp().getSettings().getInt2("professions_revision");
            getApi().getAllProfessions(revision, new BaseCallback<GetAllProfessionsResponse>() {
                @Override
                public void onResult(GetAllProfessionsResponse result) {
                    ProfessionsStorage.saveProfessions(result.professions, null);
                    getApp().getSettings().putInt2("professions_revision", result.revision);
                }

                @Override
                public void onError(ApiError e) {

                }
            });

        }
    }

    public void loadRegions() {
        getApi().getResources(new BaseCallback<GetResourcesResponse>() {
            @Override
            public void onResult(GetResourcesResponse response) {
            }

            @Override
            public void onError(ApiError e) {
            }
        });
    }

    public void loadUserProfile(final boolean isFirstLaunch) {
        getApi().getFields(new BaseCallback<GetFieldsResponse>() {
            @Override
            public void onResult(GetFieldsResponse result) {
                saveFields(result, isFirstLaunch);
            }

            @Override
            public void onError(ApiError e) {
                if(isFirstLaunch){
                    Dialogs.showErrorDialog(getApp(), e.getCode(), e.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUserProfile(isFirstLaunch);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getApp().getCurrentActivity().finish();
                        }
                    });

                } else {
                    getApp().getCurrentActivity().handleApiError(e);
                }

            }
        });
    }

    private void saveFields(GetFieldsResponse result, final boolean isFirstLaunch) {
        if (result != null && result.fields != null && result.fields.size() > 0)
            ProfessionsStorage.saveFields(result.fields, new ProfessionsStorage.OnFieldsSavedListener() {
                @Override
                public void onFieldsSaved() {
                    if (isFirstLaunch) {
                        getApp().getSettings().putBoolean2("fields_loaded", true);
                        getApp().checkRegistrationFinished();
                    }
                }
            });
        else {
            if (isFirstLaunch) {
                getApp().getSettings().putBoolean2("fields_loaded", true);
                getApp().checkRegistrationFinished();
            }
        }
    }

    boolean categoriesRequested;

    public void loadNetworkCategories() {
        if (!this.categoriesRequested) {
            this.categoriesRequested = true;
            String crc = getApp().getSettings().getStringOrNull("network_categories_crc");
            if (crc == null) {
                crc = "00000000";
            }

            getApi().getNetworkCategories(crc, new BaseCallback<GetNetworkCategoriesResponse>() {
                @Override
                public void onResult(GetNetworkCategoriesResponse result) {
                }

                @Override
                public void onError(ApiError e) {

                }
            });
        }
    }

    public boolean isCategoriesRequested() {
        return this.categoriesRequested;
    }

    boolean uploadingProfessions;

    public void saveSelectedProfessions(List<SelectedProfession> professions) {

        if (isDemo()) {
            List<Long> ids = new ArrayList<Long>();
            for (SelectedProfession profession : professions) {
                ids.add(profession.id);
            }

            getApp().updateContactIds(ids);

            SelectedProfession.removeAll(getDatabase());
            SelectedProfession.save(getDatabase(), professions);
            EventBus.getDefault().post(new ProfileProfessionsUpdatedEvent());
        } else {
            uploadingProfessions = true;
            List<ProfessionToUpload> uploads = ProfessionToUpload.fromSelectedProfessions(professions);
            getApi().uploadProfessions(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), uploads, new BaseCallback<UploadProfessionsResponse>() {
                @Override
                public void onResult(UploadProfessionsResponse result) {
                    uploadingProfessions = false;
                    if (result.success == 1 && result.cloudUpdates != null) {
                        saveCloudUpdates(result.cloudUpdates);
                    }
                }

                @Override
                public void onError(ApiError e) {
                    uploadingProfessions = false;
                }
            });
        }
    }

    public boolean isUploadingProfessions() {
        return this.uploadingProfessions;
    }

    private void saveCloudUpdates(final CloudUpdatesResponse updates) {
        AsyncTask<Void, Void, Void> asyncWorker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CloudUpdatesResponse.savePeopleUpdates(getApp(), getDatabase(), updates);
                getApp().getSettings().putString2("cloud_crc", updates.cloudCrc);
                getApp().getSettings().putInt2("people_loaded_count", updates.loaded);
                getApp().getSettings().putInt2("people_total_count", updates.total);
                return null;
            }
        };
        asyncWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void sendPing(boolean fromConfirmation) {
        sendPingToServer(fromConfirmation, false);
    }


    public void sendPingToServer(boolean isFromConfirmation, final boolean isFromSettings) {
        Log.e("AppGlobalPresenter", "Sending ping to server");
        String id = getApp().getSettings().getUserId();
        String token = getApp().getSettings().getAuthToken();
        if (id != null && token != null) {
            Location location = getApp().getLastLocation();
            String latitude = null;
            String longitude = null;
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
            }
            int requestsInt = 0;
            if (isFromConfirmation) {
                requestsInt = 1;
            }
            getApi().sendPing(latitude, longitude, requestsInt, new BaseCallback<SendPingResponse>() {
                @Override
                public void onResult(SendPingResponse result) {
                    if (result.needReload) {
                        AppSettings.setPreferences(result.preferences, getApp());
                        if(isFromSettings){
                            getApp().checkRegistrationFinished();
                        }
                    }
                    getApp().getSettings().setProfilePhotoUrl(result.getAvatar());
                }

                @Override
                public void onError(ApiError e) {

                }
            });

        }
    }

    boolean cloudRequested = false;

    public void loadCloudUpdates() {
        if (this.cloudRequested) {
            return;
        }
        this.cloudRequested = true;
        String crc = getApp().getSettings().getString2("cloud_crc", "1234567890");
        getApi().getCloudUpdates(crc, new BaseCallback<PeopleUpdatesResponse>() {
            @Override
            public void onResult(final PeopleUpdatesResponse result) {
                if (result.success == 1) {
                    savePeopleUpdates(result);
                }
            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    private void savePeopleUpdates(final PeopleUpdatesResponse updates) {
        AsyncTask<Void, Void, Void> asyncWorker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PeopleUpdatesResponse.saveUpdates(getDatabase(), updates.getItems(), true);
                getApp().getSettings().putString2("cloud_crc", updates.cloudCrc);
                getApp().getSettings().putInt2("people_loaded_count", updates.loaded);
                getApp().getSettings().putInt2("people_total_count", updates.total);

                return null;
            }
        };
        asyncWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadRequestDetails(long id, final boolean refreshCity) {
        getApi().getRequestDetails(id, new BaseCallback<GetRequestDetailsResponse>() {
            @Override
            public void onResult(GetRequestDetailsResponse result) {
                ArrayList<CloudPerson> synchronizedResponders = new ArrayList<CloudPerson>();
                if (result.responders != null) {
                    long myId = getApp().getSettings().getUserIdAsLong();
                    for (CloudPerson responder : result.responders) {
                        if (responder.id == myId) {
                            responder.isMe = true;
                        }
                        synchronizedResponders.add(responder);
                    }
                }
                getApp().getGlobalEvents().post(new RequestDetailsLoadedEvent(result, synchronizedResponders,refreshCity));
            }

            @Override
            public void onError(ApiError e) {
                getApp().getGlobalEvents().post(new RequestDetailsFailedEvent(e));
            }
        });
    }

    public void checkExpiredRequests2() {
        if (!this.expiredChecked) {
            this.expiredChecked = false;
            Log.v("AppGlobalPresenter", "checkExpiredRequests() was called");
            ExpiredChecker worker = new ExpiredChecker(getDatabase(), new ExpiredChecker.ExpiredListener() {
                @Override
                public void onExpiredSuccess() {
                }
            });
            worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void searchByContacts(List<String> numbers, final String query) {
        String imploded = "";
        // contact numbers are left out in the "noContactsTest" build type
        if (!"release".equals("noContactsTest") && numbers != null) {
            imploded = TextUtils.join(",", numbers);
        }
        Location location = getApp().getLastLocation();
        String latitude = null;
        String longitude = null;
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        getApi().findByContacts(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), longitude, latitude, imploded, new BaseCallback<FindByContactsResponse>() {

            @Override
            public void onResult(FindByContactsResponse result) {
                if (result.status == 1) {
                    CloudPeopleResults cloudPeopleResults = result.results;
                    if (PeopleSearchView.searchString.equals(query)) {
                        if (searchView != null) {
                            searchView.setResults(cloudPeopleResults.items, cloudPeopleResults.crc32);
                        }
                    }
                }
            }

            @Override
            public void onError(ApiError e) {
            }
        });
    }

    public void sendLocationPing() {
        String longitude = null;
        Log.v("PingService", "Sending ping to server");
        if (getApp().hasAccount()) {
            Location location = getApp().getLastLocation();
            String latitude = null;

            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
            int requestsInt = 0;
            getApi().sendPing(latitude, longitude, requestsInt, new BaseCallback<SendPingResponse>() {
                @Override
                public void onResult(SendPingResponse result) {
                    if (result.needReload) {
                        AppSettings.setPreferences(result.preferences, getApp());
                        loadSettings(true);
                    }
                    getApp().getSettings().setProfilePhotoUrl(result.getAvatar());
                }

                @Override
                public void onError(ApiError e) {

                }
            });
        }
    }


    public void loadUser(String userId) {
        getApi().getUser(userId, null);
    }

    public boolean isProfessionsRequested() {
        return this.professionsRequested;
    }

    public void saveUserName(String name, final BaseCallback<SaveUserNameResponse> responseBaseCallback) {
        getApi().saveUserName(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), name, new BaseCallback<SaveUserNameResponse>() {
            @Override
            public void onResult(SaveUserNameResponse result) {
                if (result != null  && responseBaseCallback != null) {
                    responseBaseCallback.onResult(result);
                }
            }

            @Override
            public void onError(ApiError e) {
                if (responseBaseCallback != null) {
                    responseBaseCallback.onError(e);
                }
            }
        });
    }

    public void loadInbox() {
        getApi().getProfile(new BaseCallback<GetProfileResponse>() {
            @Override
            public void onResult(GetProfileResponse result) {

            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    public void sendChatMessage(long channelId, String message, String payload, String latitude, boolean resend, boolean important, final ChatView chatView) {
        String channelIdToSend= String.valueOf(channelId);
        int importantInt = 0;
        if (important) {
            importantInt = 1;
        }
        getApi().sendMessage(channelIdToSend, message, payload, latitude, importantInt, 0, new BaseCallback<SendMessageResponse>() {
            @Override
            public void onResult(SendMessageResponse result) {
                if (resend && result.successful) {
                    chatView.finishSendingImage();
                }
            }

            @Override
            public void onError(ApiError e) {
                if (resend) {
                    chatView.finishSendingWithError(e.getMessage());
                } else {
                    chatView.errorSendingImage(e.getMessage());
                }
            }
        });
    }

    public void loadChat(long channelId) {
        getApi().getConversation(channelId, new BaseCallback<GetConversationResponse>() {
            @Override
            public void onResult(GetConversationResponse result) {

            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    public void uploadAvatar(final CheckMateApp app, final Bitmap bitmap) {
        AsyncTask<Bitmap, Void, Void> asyncWorker = new AsyncTask<Bitmap, Void, Void>() {
            @Override
            protected Void doInBackground(Bitmap... params) {
                return null;
            }
        };
        asyncWorker.execute(bitmap);
    }

    public void loadFriendRequests() {
        getApi().getFriendRequests(new BaseCallback<GetGlobalFriendsResponse>() {
            @Override
            public void onResult(GetGlobalFriendsResponse result) {

            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    public void setUserAvatar(long resourceId, final Uri avatarUri) {
        if (isDemo()) {
            getSettings().saveDemoAvatar(resourceId, avatarUri.toString());
            EventBus.getDefault().post(new UserAvatarSetEvent(avatarUri));
        } else {
            getApi().setUserAvatar(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), resourceId, new BaseCallback<SetUserAvatarResponse>() {
                @Override
                public void onResult(SetUserAvatarResponse result) {
                    if (result.success) {
                        EventBus.getDefault().post(new UserAvatarSetEvent(avatarUri));
                    }
                }

                @Override
                public void onError(ApiError e) {
                }
            });
        }
    }
}
