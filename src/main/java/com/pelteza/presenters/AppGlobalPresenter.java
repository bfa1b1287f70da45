/*
 * Coordinates app-wide server loads and background work that several screens share: inbox pages,
 * dashboard, people, professions, resources, fields, language, pings, contacts and avatar changes.
 * Most methods call the API through getApi() and hand the response to a storage or repository
 * class; a completion then sets a "...loaded" flag in the settings and calls
 * checkRegistrationFinished, or posts an EventBus event for the UI. Boolean fields keep a request
 * from being started twice, and contactsSending and uploadingProfessions together drive isLoading.
 * ensureStartupData starts the loaders for whatever the settings report as missing, and those
 * loaders run at the same time.
 */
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
import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.api.response.GetFieldsResponse;
import com.pelteza.api.response.GetInboxResponse;
import com.pelteza.api.response.GetResourcesResponse;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.api.response.InitResponse;
import com.pelteza.api.response.PeopleUpdatesResponse;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.api.response.UpdateContactsResponse;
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
import com.pelteza.models.DetailsRequest;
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
import com.pelteza.search.SearchView;
import com.pelteza.uiutils.Dialogs;

import de.greenrobot.event.EventBus;

import retrofit.mime.TypedFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for global app features, which should be accessible from different activities at
 * different times
 */
public class AppGlobalPresenter extends BasePresenter {

    /**
     * Set on the background thread at the start of each loadMore run and returned by
     * getLoadStartTime.
     */
    long lastRequestTime;
    SearchView searchView;
    /**
     * Set to true by the first loadFirstPage call; nothing in this class sets it back, so later
     * calls skip the dashboard request.
     */
    boolean dashboardRequested;
    /**
     * Makes checkExpiredRequests run only once per presenter; nothing in this class resets it.
     */
    boolean expiredChecked;
    /**
     * Makes loadProfessions request only once; it stays true after a failed request, so this class
     * does not retry.
     */
    boolean professionsRequested;
    /**
     * Guards loadMore against overlapping runs; it is cleared in onPostExecute on the main thread.
     */
    boolean requestsLoading = false;

    public void loadMore() {
        // The check and the assignment run on the caller's thread, so a second call made before
        // onPostExecute returns at once.
        if (this.requestsLoading) {
            return;
        }
        this.requestsLoading = true;

        // The integer result is 0 only when the first response is null and 1 in every other case;
        // onPostExecute does not read it.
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
                    // Worked example: 45 stored requests with 20 per page give 45 / 20 = 2, so
                    // fetching starts at page 2. Integer division drops the remainder, so a partly
                    // filled page is fetched again. The perPage > 0 test avoids dividing by zero.
                    if (storedRequests > 0 && perPage > 0) {
                        firstPage = storedRequests / perPage;
                    }
                    // Fewer stored requests than one page (for example 10 / 20 = 0) would give
                    // page 0, so the start is clamped to page 1.
                    if (firstPage < 1) {
                        firstPage = 1;
                    }

                    GetInboxResponse response = getApi().getInbox(firstPage);
                    if (response == null) {
                        return 0;
                    }

                    // The total is stored before the empty-result check, so the count is updated
                    // even when the page has no requests.
                    getApp().getSettings().setTotalRequests(response.totalRequests);

                    if (!response.hasResults()) {
                        return 1;
                    }
                    RequestsRepository.prepareAndSaveRequests(getApp(), response.requests);

                    // Fetches every following page up to pagesTotal. lastPage is pagesTotal + 1
                    // because the loop bound is exclusive. For example, pageCurrent 2 and
                    // pagesTotal 4 fetch pages 3 and 4. The loop stops at the first page without
                    // results. Pages saved before that stay stored.
                    if (!response.islastPage()) {
                        int firstSubsequentPage = response.pageCurrent + 1;
                        int lastPage = response.pagesTotal + 1;
                        for (int i = firstSubsequentPage; i < lastPage; i++) {
                            // This response is not checked for null. A null here makes hasResults
                            // throw, and the catch below turns that into result 1.
                            response = getApi().getInbox(i);
                            if (!response.hasResults()) {
                                return 1;
                            }
                            RequestsRepository.prepareAndSaveRequests(getApp(), response.requests);
                        }
                    }

                } catch (Exception e) {
                    // Any exception ends the run with result 1. Requests already saved by earlier
                    // iterations remain in the database.
                    e.printStackTrace();
                    return 1;
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread whatever the outcome, so a later loadMore can start, and
                // the UI always receives the loaded event with true.
                requestsLoading = false;
                EventBus.getDefault().post(new RequestsPageLoadedEvent(true));
            }
        };

        // From API 11, execute() uses one serial executor, so the thread pool lets this load run
        // beside other AsyncTasks instead of waiting behind them.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncWorker.execute();
        }
    }

    /**
     * Counts the rows of the "requests" table by querying only the _id column. A null cursor or
     * any exception gives 0, which loadMore treats as nothing stored.
     */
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

    public long getLoadStartTime() {
        return lastRequestTime;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    public void loadFirstPage() {
        // Only the first call reaches the API; the callback receives this presenter.
        if (!this.dashboardRequested) {
            this.dashboardRequested = true;
            getApi().getMostPopular(new AppGlobalPresenterMostPopularCallback(this));
        }

    }

    public boolean isDashboardRequested() {
        return this.dashboardRequested;
    }

    public void loadPeopleSearch(long id, int params, String query) {
        final long requestTime = System.currentTimeMillis();
    }

    /**
     * Set to true just before a contacts task runs and cleared by its listener callbacks;
     * isLoading reports it.
     */
    boolean contactsSending = false;

    public void sendContacts() {
        // Holds whether contacts parsing is enabled. The task receives the negation below, so it
        // forces an update only when parsing is disabled.
        boolean forceUpdate = getApp().getSettings().isContactsParsingEnabled();
        SendContactsTask worker = new SendContactsTask(new SendContactsTask.ContactsListener() {
            @Override
            public void onSuccess(final int totalContacts, final List<AllProfessionsItem> professions) {
                // The upload is recorded before the returned professions are saved, so it stays
                // recorded even if saving or parsing does not finish.
                getApp().getSettings().markContactsUploaded();
                if (professions != null) {
                    // Once the professions are stored, contacts are parsed for professions when
                    // parsing is enabled. Otherwise professions are marked loaded, registration
                    // completion is checked and the settings are reloaded with the activity
                    // recreated.
                    ProfessionsStorage.saveAllProfessions(professions, new ProfessionsStorage.OnProfessionsSavedListener() {
                        @Override
                        public void onProfessionsSaved() {
                            if (getApp().getSettings().isContactsParsingEnabled()) {
                                parseContactsProfessions(professions);
                            } else {
                                getApp().getSettings().putBoolean("professions_loaded", true);
                                getApp().checkRegistrationFinished();
                                loadSettings(true);
                            }

                            // In the parsing branch the flag is cleared after startParsing
                            // returns, not when the parser reports its results.
                            contactsSending = false;
                        }
                    });
                } else {
                    // Without a profession list nothing is saved. Only the sending flag is cleared
                    // and registration completion is checked.
                    contactsSending = false;
                    getApp().checkRegistrationFinished();
                }
            }

            @Override
            public void onError(ApiError e) {
                // The flag is cleared before the dialog appears; its retry button calls
                // sendContacts again and sets the flag anew.
                contactsSending = false;
                showApiError(e);
            }
        }, getApp());

        // Location is optional: without a fix the task is started without coordinates.
        Location location = getApp().getLocationProvider().getLocation(getApp());
        if (location != null) {
            worker.setLocation(location.getLatitude(), location.getLongitude());
        }
        worker.setForceUpdate(!forceUpdate);
        this.contactsSending = true;
        // execute() runs the task on AsyncTask's default executor.
        worker.execute();
    }

    /**
     * Shows the error with two choices: the first resends the contacts through sendContacts, the
     * second finishes the current activity. Only sendContacts uses it in this class.
     */
    void showApiError(ApiError e) {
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

    /**
     * Sends the language setting's fallback locale and locale to the init call, and lets the
     * loader apply the returned result. When updateUi is set, the full professions list is
     * reloaded afterwards.
     */
    public void loadLanguage(final boolean updateUi) {
        final LanguageLoader loader = new LanguageLoader(getApp().getSettings().getLang());
        getApi().init(loader.getFallbackLocale(), loader.getLocale(), new BaseCallback<InitResponse>() {
            @Override
            public void onResult(InitResponse result) {
                loader.loadLanguage(getApp(), result, updateUi);
                if (updateUi) {
                    loadAllProfessions(true);
                }
            }

            @Override
            public void onError(ApiError e) {
                // With UI, a dialog offers only a retry (no second listener). Without UI, an error
                // other than a network error retries at once and keeps retrying until it succeeds
                // or hits a network error.
                if(updateUi){
                    Dialogs.showErrorDialog(getApp(), e.getCode(), e.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadLanguage(updateUi);
                        }
                    }, null);
                } else if (!e.isNetworkError()) {
                    loadLanguage(updateUi);
                }
            }
        });
    }

    /**
     * The forceUpdate argument is not read. The device's location decides the path: without a fix,
     * CityActivity is opened so the user can choose a city; with one, the server is asked to
     * locate the city and CityLocatedCallback handles the answer.
     */
    public void detectCity(boolean forceUpdate) {

        Location location = getApp().getLocationProvider().getLocation(getApp());
        if (location == null) {
            Intent cityActivity = new Intent(getApp(), CityActivity.class);
            getApp().startActivityWithIntent(cityActivity);
        } else {
            getApi().locateCity(location.getLatitude(), location.getLongitude(), new CityLocatedCallback(this));
        }
    }

    private void loadUserDetails(long id) {
        getApi().getDetailsById(id, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(DetailsRequest result) {
                ArrayList<CloudPerson> synchronizedViewers = new ArrayList<CloudPerson>();
                ArrayList<CloudPerson> synchronizedResponders = new ArrayList<CloudPerson>();
                EventBus.getDefault().post(new UserDetailsLoadedEvent(synchronizedResponders, synchronizedViewers));
            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    /**
     * Starts a loader for each startup item the settings report as not loaded; they run at the
     * same time and may finish in any order. The dashboard is skipped while registering.
     */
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

        // Called right away so that registration completes at once when everything was already
        // loaded. When loads are still pending, their completions call it again.
        getApp().checkRegistrationFinished();
    }


    /**
     * On success, stores the new-requests count for the home indicator, saves the people stories
     * and updates the badge. Both success and error mark the home as loaded, so startup does not
     * wait on a failing dashboard.
     */
    public void loadDashboard() {
        getApi().getDashboard(new BaseCallback<DashboardResponse>() {
            @Override
            public void onResult(DashboardResponse result) {
                getApp().getSettings().setHomeNewIndicator(result.getRequestsCount());
                PeopleStoriesRepository.saveStories(getDatabase(), result.peopleStories);
                getApp().updateBadgeCount();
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

    /**
     * Saves the resources into the shared preferences first. With needDialog, the category icons
     * are also loaded before "resources_loaded" is set; without it, the flag is set once the
     * preferences are saved.
     */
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
                            getApp().getSettings().putBoolean("resources_loaded", true);
                            getApp().checkRegistrationFinished();
                        }
                    }
                });

            }

            @Override
            public void onError(ApiError e) {
                // With needDialog, the error dialog retries with the same argument or finishes the
                // current activity. Otherwise the current activity's handleApiError deals with the
                // error.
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

    /**
     * Loads the category icons for these resources. "resources_loaded" is set only when the icons
     * are loaded, so registration cannot finish before that.
     */
    private void saveResources(GetResourcesResponse response) {
        ResourcesLoader worker = new ResourcesLoader(response, new ResourcesLoader.CategoryIconsListener() {
            @Override
            public void onIconsLoaded() {
                getApp().getSettings().putBoolean("resources_loaded", true);
                getApp().checkRegistrationFinished();
            }
        });
        worker.loadIcons();
    }

    /**
     * Stores the friend totals and the number of returned items in the settings, then saves the
     * people. On error, "people_top_loaded" is still set so startup is not held up.
     */
    public void loadPeople() {
        getApi().getCloudPeople(new BaseCallback<CloudPeopleResponse>() {
            @Override
            public void onResult(CloudPeopleResponse result) {
                final CloudPeopleResults results = result.results;
                final int friendsCount = result.getFriendsCount();
                HomeStats.setTotalFriends(getApp(), result.getTotalFriends());

                // The stored total comes from results.totalFriends, while HomeStats gets
                // result.getTotalFriends() from the outer response.
                getApp().getSettings().putInt("people_total_count", results.totalFriends);
                getApp().getSettings().putInt("people_loaded_count", results.items.size());
                getApp().getSettings().putInt("friends_count", friendsCount);

                savePeople(friendsCount, results);
            }

            @Override
            public void onError(ApiError e) {
                getApp().getSettings().putBoolean("people_top_loaded", true);
                getApp().checkRegistrationFinished();
            }
        });
    }

    /**
     * Steps run in order: save the people asynchronously, then store the response's CRC, then
     * prepare the people top on the thread pool, then mark it loaded. Because the CRC is stored
     * only after the save, loadCloudUpdates later sends the CRC of data that is really stored.
     */
    private void savePeople(final int friendsCount, final CloudPeopleResults results) {
        CloudPeopleRepository.savePeopleAsync(friendsCount, results.items, new CloudPeopleRepository.OnPeopleSavedListener() {
            @Override
            public void onPeopleSaved() {
                getApp().getSettings().putString("cloud_crc", results.crc32);
                PreparePeopleTopTask worker = new PreparePeopleTopTask(getApp(), new PreparePeopleTopTask.OnPeopleTopPreparedListener() {
                    @Override
                    public void onPeopleTopPrepared() {
                        getApp().getSettings().putBoolean("people_top_loaded", true);
                        getApp().checkRegistrationFinished();
                    }
                });
                worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, results);
            }
        });
    }

    public void loadAllProfessions(final boolean needDialog) {
        // Requests revision 0, unlike loadProfessions, which sends the stored revision. The
        // returned revision is stored once the list is saved.
        getApi().getAllProfessions(0, new BaseCallback<GetAllProfessionsResponse>() {
            @Override
            public void onResult(final GetAllProfessionsResponse response) {
                ProfessionsStorage.saveAllProfessions(response.professions, new ProfessionsStorage.OnProfessionsSavedListener() {
                    @Override
                    public void onProfessionsSaved() {
                        getSettings().putInt("professions_revision", response.revision);
                        if (getSettings().isContactsParsingEnabled()) {
                            parseContactsProfessions(response.professions);
                        } else {
                            getApp().getSettings().putBoolean("professions_loaded", true);
                            getApp().checkRegistrationFinished();
                            // loadSettings is called only when needDialog is set; a silent reload
                            // does not recreate the activity.
                            if (needDialog) {
                                loadSettings(true);
                            }
                        }

                        // Clears the contacts flag here too, because professions loaded this way
                        // can also start contacts parsing.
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

    /**
     * The minimum and maximum profession counts come from the settings under these keys. The
     * parser's results go to AppGlobalPresenterContactsParsingListener, which receives this
     * presenter.
     */
    public void parseContactsProfessions(List<AllProfessionsItem> professions) {

        int minRequired = getApp().getSettings().getInt("minRequiredProfessions");
        int maxFound = getApp().getSettings().getInt("maxFoundProfessions");
        ContactsProfessionsParser parser = new ContactsProfessionsParser(minRequired, maxFound);
        parser.setListener(new AppGlobalPresenterContactsParsingListener(this));
        parser.startParsing(professions);
    }

    /**
     * Sends the parsing results to the recommend-professions call; the callback receives both this
     * presenter and the same list.
     */
    void saveProfessions(final List<ProfessionsParsingResult> professions) {
        getApi().recommendProfessions(professions, new AppGlobalPresenterRecommendProfessionsCallback(this, professions));
    }

    /**
     * Delegates with requestCategories false.
     */
    public void loadSettings(boolean recreateActivity) {
        loadPreferences(recreateActivity, false);
    }

    public void loadPreferences(final boolean recreateActivity, final boolean requestCategories) {
        // The callback's third argument is always false, and requestCategories is not passed on.
        getApi().updateProfile(new AppGlobalPresenterLoadProfileCallback(this, recreateActivity, false));
    }

    /**
     * Sends the stored revision and saves the returned list without a completion listener; errors
     * are ignored.
     */
    public void loadProfessions() {
        if (!this.professionsRequested) {
            this.professionsRequested = true;
            int revision = getApp().getSettings().getInt("professions_revision");
            getApi().getAllProfessions(revision, new BaseCallback<GetAllProfessionsResponse>() {
                @Override
                public void onResult(GetAllProfessionsResponse result) {
                    ProfessionsStorage.saveAllProfessions(result.professions, null);
                    getApp().getSettings().putInt("professions_revision", result.revision);
                }

                @Override
                public void onError(ApiError e) {

                }
            });

        }
    }

    public void loadRegions() {
        // Uses the same resources call as loadResources, but a different callback handles the
        // response.
        getApi().getResources(new AppGlobalPresenterLoadRegionsCallback(this));
    }

    /**
     * Gets the fields from the server and stores them through saveFields. On first launch, a
     * failure shows a retry or finish dialog; at other times the current activity's handleApiError
     * handles it.
     */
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

    /**
     * A non-empty field list is saved as categories, and "fields_loaded" is set only after the
     * save finishes. A null or empty result sets it at once. In both cases the flag is set only on
     * first launch.
     */
    void saveFields(GetFieldsResponse result, final boolean isFirstLaunch) {
        if (result != null && result.fields != null && result.fields.size() > 0)
            ProfessionsStorage.saveCategories(result.fields, new ProfessionsStorage.OnCategoriesSavedListener() {
                @Override
                public void onCategoriesSaved() {
                    if (isFirstLaunch) {
                        getApp().getSettings().putBoolean("fields_loaded", true);
                        getApp().checkRegistrationFinished();
                    }
                }
            });
        else {
            if (isFirstLaunch) {
                getApp().getSettings().putBoolean("fields_loaded", true);
                getApp().checkRegistrationFinished();
            }
        }
    }

    /**
     * Set by the first startUpdate call and reported by isUpdating; nothing in this class resets
     * it.
     */
    boolean categoriesRequested;

    public void startUpdate() {
        if (!this.categoriesRequested) {
            this.categoriesRequested = true;
            // When no network categories CRC is stored, a fixed string is sent instead.
            String crc = getApp().getSettings().getStringOrNull("network_categories_crc");
            if (crc == null) {
                crc = "00000000";
            }

            getApi().getCloudUpdates(crc, new AppGlobalPresenterCloudUpdatesCallback(this));
        }
    }

    public boolean isUpdating() {
        return this.categoriesRequested;
    }

    /**
     * Set to true before an upload; nothing in this class resets it. isUploadingProfessions and
     * isLoading report it.
     */
    boolean uploadingProfessions;

    public void saveSelectedProfessions(List<SelectedProfession> professions) {

        // In demo mode nothing is sent. The profession ids go to updateContactIds, the stored
        // selection is replaced (removeAll, then save), and ProfileProfessionsUpdatedEvent tells
        // the UI.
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
            // Outside demo mode, the selection is converted to upload items and sent with the auth
            // token and numeric user id.
            uploadingProfessions = true;
            List<ProfessionToUpload> uploads = ProfessionToUpload.fromSelectedProfessions(professions);
            getApi().uploadProfessions(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), uploads, new AppGlobalPresenterUploadProfessionsCallback(this));
        }
    }

    public boolean isUploadingProfessions() {
        return this.uploadingProfessions;
    }

    void saveCloudUpdates(final CloudUpdatesResponse updates) {
        // Stores the updates on the thread pool, so the main thread is not blocked.
        new AppGlobalPresenterSaveCloudUpdatesTask(this, updates).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void sendPing(boolean fromConfirmation) {
        // A ping through this method is never marked as coming from the settings.
        sendPingToServer(fromConfirmation, false);
    }


    public void sendPingToServer(boolean isFromConfirmation, final boolean isFromSettings) {
        Log.e("AppGlobalPresenter", "Sending ping to server");
        String id = getApp().getSettings().getUserId();
        String token = getApp().getSettings().getAuthToken();
        // Pings only when both a user id and an auth token are stored. isFromSettings is not sent
        // to the server.
        if (id != null && token != null) {
            Location location = getApp().getLocationProvider().getLocation(getApp());
            // Without a location fix, both coordinates are sent as null.
            String latitude = null;
            String longitude = null;
            if (location != null) {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
            }
            int requestsInt = 0;
            // The server's requests argument is 1 only for a ping made from confirmation.
            if (isFromConfirmation) {
                requestsInt = 1;
            }
            getApi().ping(latitude, longitude, requestsInt, new PingCallback(this));

        }
    }

    /**
     * Makes loadCloudUpdates request only once; nothing in this class resets it.
     */
    boolean cloudRequested = false;

    public void loadCloudUpdates() {
        if (this.cloudRequested) {
            return;
        }
        this.cloudRequested = true;
        // Sends the CRC that savePeople stored after the last full people save, or a fixed string
        // when none is stored.
        String crc = getApp().getSettings().getString("cloud_crc", "1234567890");
        getApi().getPeopleUpdates(crc, new AppGlobalPresenterPeopleUpdatesCallback(this));
    }

    void savePeopleUpdates(final PeopleUpdatesResponse updates) {
        // Stores the people updates on the thread pool through a dedicated task.
        new AppGlobalPresenterSavePeopleUpdatesTask(this, updates).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadRequestDetails(long id, final boolean refreshCity) {
        getApi().getDetailsById(id, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(DetailsRequest result) {
                ArrayList<CloudPerson> synchronizedResponders = new ArrayList<CloudPerson>();
                // The event carries the details, an empty responders list and the refreshCity
                // flag. On failure, the error itself is posted instead.
                EventBus.getDefault().post(new RequestDetailsLoadedEvent(result, synchronizedResponders,refreshCity));
            }

            @Override
            public void onError(ApiError e) {
                EventBus.getDefault().post(new RequestDetailsFailedEvent(e));
            }
        });
    }

    public void checkExpiredRequests() {
        if (!this.expiredChecked) {
            this.expiredChecked = true;
            Log.v("AppGlobalPresenter", "checkExpiredRequests() was called");
            // Checks the database for expired requests on the thread pool; ExpiredRequestsCallback
            // receives the outcome.
            ExpiredChecker worker = new ExpiredChecker(getDatabase(), new ExpiredRequestsCallback(this));
            worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void searchByContacts(List<String> numbers, final String query) {
        // Stays empty when numbers is null, so an empty string is sent.
        String imploded = "";
        // contact numbers are left out in the "noContactsTest" build type
        if (!"release".equals("noContactsTest") && numbers != null) {
            imploded = TextUtils.join(",", numbers);
        }
        Location location = getApp().getLocationProvider().getLocation(getApp());
        String latitude = null;
        String longitude = null;
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        // The argument order is longitude before latitude.
        getApi().updateContacts(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), longitude, latitude, imploded, new BaseCallback<UpdateContactsResponse>() {

            @Override
            public void onResult(UpdateContactsResponse result) {
            }

            @Override
            public void onError(ApiError e) {
            }
        });
    }

    /**
     * Needs an account instead of a stored id and token, and always sends 0 as the requests value.
     */
    public void sendLocationPing() {
        String longitude = null;
        Log.v("PingService", "Sending ping to server");
        if (getApp().hasAccount()) {
            Location location = getApp().getLocationProvider().getLocation(getApp());
            String latitude = null;

            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
            int requestsInt = 0;
            getApi().ping(latitude, longitude, requestsInt, new PingCallback(this));
        }
    }


    public void loadUser(String userId) {
    }

    public boolean isProfessionsRequested() {
        return this.professionsRequested;
    }

    public void saveUserName(String name, final BaseCallback<SaveUserNameResponse> responseBaseCallback) {
        // The caller's callback is wrapped in SaveUserNameCallback together with this presenter.
        getApi().saveUserName(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), name,
                new SaveUserNameCallback(this, responseBaseCallback));
    }

    public void loadInbox() {
        // Calls the profile-update endpoint, not an inbox request; UpdateProfileCallback handles
        // the result.
        getApi().updateProfile(new UpdateProfileCallback(this));
    }

    public void sendChatMessage(long channelId, String message, String payload, String latitude, boolean resend, boolean important, final ChatView chatView) {
        String channelIdToSend= String.valueOf(channelId);
        int importantInt = 0;
        if (important) {
            importantInt = 1;
        }
    }

    public void loadChat(long channelId) {
        getApi().getAllMessages(channelId, new BaseCallback<GetAllMessagesResponse>() {
            @Override
            public void onResult(GetAllMessagesResponse result) {

            }

            @Override
            public void onError(ApiError e) {

            }
        });
    }

    /**
     * Keeps the task in avatarUpload so that cancelAvatarUpload can stop it; the bitmap goes both
     * to the constructor and to execute().
     */
    public void uploadAvatar(final CheckMateApp app, final Bitmap bitmap) {
        AsyncTask<Bitmap, Void, TypedFile> asyncWorker = new AvatarUploadTask(this, app, bitmap);
        avatarUpload = asyncWorker;
        asyncWorker.execute(bitmap);
    }

    public void loadFriendRequests() {
    }

    public void setUserAvatar(long resourceId, final Uri avatarUri) {
        // In demo mode, the avatar URI is stored locally and UserAvatarSetEvent is posted at once.
        // Otherwise the server sets the resource as the avatar and SetAvatarCallback receives the
        // URI.
        if (isDemo()) {
            getSettings().saveDemoAvatar(resourceId, avatarUri.toString());
            EventBus.getDefault().post(new UserAvatarSetEvent(avatarUri));
        } else {
            getApi().setAvatar(getApp().getSettings().getAuthToken(), getApp().getSettings().getUserIdAsLong(), resourceId, new SetAvatarCallback(this, avatarUri));
        }
    }

    /**
     * Holds the most recently started upload task; each uploadAvatar replaces it and
     * cancelAvatarUpload clears it.
     */
    AsyncTask<Bitmap, Void, TypedFile> avatarUpload;

    /**
     * The user chose "remove photo" in the photo sheet (its only caller, through onDismissed): an
     * upload still being prepared is dropped and the photo is deleted (DeleteProfileImageCallback).
     */
    public void cancelAvatarUpload() {
        if (avatarUpload != null) {
            // cancel(true) allows the background thread to be interrupted. The delete request
            // below is sent whether or not a task was pending.
            avatarUpload.cancel(true);
            avatarUpload = null;
        }
        getApi().deleteProfileImage(new DeleteProfileImageCallback(this));
    }

    /**
     * Reads the app's settings from the server again (/app/init): then the city is detected when
     * none is chosen yet, else the start-up data still missing are loaded (InitCallback); the
     * language pack is refreshed. Also pings the server.
     */
    public void refresh() {
        // The ping is sent before init and does not depend on init's result.
        sendPing(false);
        LanguageLoader loader = new LanguageLoader(getSettings().getLang());
        getApi().init(loader.getFallbackLocale(), loader.getLocale(), new InitCallback(this, true, loader));
    }

    /** Puts the account in the city with this id (city located from the device's position). */
    public void selectCity(long cityId) {
        getApi().updateCity(cityId, new UpdateCityCallback(this));
    }

    /**
     * Sends the whole phone book to the server again (SendContactsTask); afterwards the people
     * and, when refresh is set, the network are brought up to date.
     */
    public void syncContacts(boolean refresh) {
        // The changed flag is cleared before the task starts, not when the send succeeds.
        getApp().getSyncState().setContactsChanged(false);
        SendContactsTask task = new SendContactsTask(new ContactsSentCallback(this, refresh), getApp());
        Location location = getApp().getLocationProvider().getLocation(getApp());
        if (location != null) {
            task.setLocation(location.getLatitude(), location.getLongitude());
        }
        // Unlike sendContacts, this always forces the update, whatever the parsing setting is.
        task.setForceUpdate(true);
        this.contactsSending = true;
        task.execute();
    }

    /**
     * Sends these phone numbers (none: no access to the phone book) to the server and, once it
     * took them, keeps crc as the CRC of the phone book last sent.
     */
    public void uploadContacts(List<String> phones, String crc) {
        String imploded = phones != null ? TextUtils.join(",", phones) : "";
        Location location = getApp().getLocationProvider().getLocation(getApp());
        String latitude = null;
        String longitude = null;
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        // Longitude is passed before latitude; ContactsCrcCallback receives the crc to keep.
        getApi().updateContacts(getSettings().getAuthToken(), getSettings().getUserIdAsLong(), longitude, latitude, imploded,
                new ContactsCrcCallback(this, crc));
    }

    /** The phone book is being sent or searched for professions, or professions are being uploaded. */
    public boolean isLoading() {
        return contactsSending || uploadingProfessions;
    }

    /**
     * Shares a contact in a request's chat (/requests/{id}/sendcontactnumber); sentViaSms tells the
     * server the contact was already told by SMS. The saved request is broadcast when it is done.
     */
    public void sendContact(long requestId, String number, String name, String message, boolean numberRegistered,
                            boolean sentViaSms, ChatView chatView) {
        // sentViaSms becomes 1 or 0, and the next argument is always 1.
        getApi().fetchDetails(String.valueOf(requestId), number, name, message, sentViaSms ? 1 : 0, 1,
                new ContactSentCallback(this, numberRegistered, chatView));
    }

    /** Rates the answer of a request, with an optional review (/requests/{id}/rate). */
    public void sendRating(long requestId, int rating, String review) {
        // The current time is taken when the rating is sent and passed to the callback together
        // with the rating and request id.
        getApi().getDetailsByTag(requestId, rating, review,
                new RatingSentCallback(this, rating, requestId, System.currentTimeMillis()));
    }

    /** Fetches a request again (/requests/{id}/info), stores it and broadcasts it. */
    public void refreshRequestInfo(long requestId) {
        getApi().getDetailsById(requestId, new RequestInfoCallback(this));
    }

    /** The app has not been rated yet: the home screen is to ask for a rating again. */
    public void showRateAppPrompt() {
        // Stores false for the app-rate setting; nothing else is done here.
        getSettings().setShowAppRate(false);
    }
}
