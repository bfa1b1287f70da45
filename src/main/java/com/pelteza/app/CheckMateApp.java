package com.pelteza.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.activities.ErrorActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.ApiInterface;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.preview.PreviewApiImpl;
import com.pelteza.api.response.InitResponse;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.background.BaseBackgroundTaskImpl;
import com.pelteza.chat.ChatActivity;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.events.InvitesCountChangeEvent;
import com.pelteza.events.RegistrationFinishedEvent;
import com.pelteza.location.UserLocationProvider;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.SelectedProfession;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.models.UserInfo;
import com.pelteza.presenters.AppGlobalPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import retrofit.RequestInterceptor;

import de.greenrobot.event.EventBus;
import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.localization.TX;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.events.ContactNamesChangedEvent;
import com.pelteza.events.NoPhoneBookPermissionEvent;
import com.pelteza.events.PhoneBookAccessEvent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.pelteza.data.SQLBuilder;
import com.pelteza.events.CacheUpdatedEvent;
import me.leolin.shortcutbadger.ShortcutBadger;

/** The application: settings, the avatar cache, the screen in front and the app-wide state. */
public class CheckMateApp extends BaseApplication {

    static Context context;
    private static CheckMateApp instance;

    private AppSettings settings;
    private HashMap<Long, UserAvatarInfo> avatarInfos;
    private CheckMateActivity currentActivity;
    private boolean foreground;

    public static CheckMateApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        settings = new AppSettings(this);
        DataBaseManager.getOrCreate(this);
        Fresco.initialize(this);
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenReceiver(), screen);
        if (hasAccount()) {
            // the start's own work for the account on this device
            checkFullAccountContacts();
            new BaseBackgroundTaskImpl(this).removeExpiredPushes(this);
            refreshLanguagePack();
        }
    }

    /** Fetches the pack of the account's language again (LanguagePackCallback): it becomes the app's texts. */
    private void refreshLanguagePack() {
        String language = settings.getLang();
        getApiInterface().init("en", language, new LanguagePackCallback(this, language));
    }

    public AppSettings getSettings() {
        return settings;
    }

    public CheckMateActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(CheckMateActivity activity) {
        currentActivity = activity;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public String getCountryCode() {
        return settings.getCountry();
    }

    public void logError(String message) {
        Log.v("CheckMateApp", message);
    }

    // ---- the API client's pieces ----

    /** The server's API: the preview (demo) API while the account is a preview account. */
    public ApiInterface getApiInterface() {
        return settings.isPreviewMode() ? PreviewApiImpl.getInstance(this) : DefaultApiImpl.getInstance(this);
    }

    /** Adds the signed-in user's credentials (preview or full account) to every API call. */
    public RequestInterceptor createRequestInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                String token = settings.isPreviewMode() ? settings.getPreviewAuthToken() : settings.getAuthToken();
                String userId = settings.isPreviewMode() ? settings.getPreviewUserId() : settings.getUserId();
                if (token != null) {
                    request.addQueryParam("authtoken", token);
                }
                if (userId != null) {
                    request.addQueryParam("userid", userId);
                }
            }
        };
    }

    /** Fails a call at once, as a network error, when the device has no connection. */
    public Interceptor createConnectivityInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (!isNetworkConnected()) {
                    throw new IOException("No network connection");
                }
                return chain.proceed(chain.request());
            }
        };
    }

    public Interceptor getLoggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.v("API", chain.request().method() + " " + chain.request().url().encodedPath());
                return chain.proceed(chain.request());
            }
        };
    }

    public void updateApiBaseUrl(String url) {
        if (url != null) {
            settings.setApiBaseUrl(url);
        }
    }

    public void showUnsupportedVersionScreen(String message) {
        showErrorScreen(ErrorActivity.TYPE_UNSUPPORTED_VERSION, message);
    }

    public void showErrorScreen(String message, boolean retry) {
        showErrorScreen(ErrorActivity.TYPE_API_NOT_AVAILABLE, message);
    }

    public void showRegistrationError(String message) {
        showErrorScreen(ErrorActivity.TYPE_REGISTRATION, message);
    }

    private void showErrorScreen(int type, String message) {
        Intent intent = new Intent(this, ErrorActivity.class)
                .putExtra(ErrorActivity.EXTRA_TYPE, type)
                .putExtra(ErrorActivity.EXTRA_MESSAGE, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** Counts the unread requests and updates the launcher badge (UnreadBadgeTask). */
    public void updateBadgeCount() {
        new UnreadBadgeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---- sign-up: accounts, registration progress, city, start-up settings ----

    private UserLocationProvider locationProvider;
    private AppGlobalPresenter globalPresenter;

    public UserLocationProvider getLocationProvider() {
        if (locationProvider == null) {
            locationProvider = new UserLocationProvider(this);
        }
        return locationProvider;
    }

    public AppGlobalPresenter getGlobalPresenter() {
        if (globalPresenter == null) {
            globalPresenter = new AppGlobalPresenter();
        }
        return globalPresenter;
    }

    /** Starts a screen from outside an activity (a new task). */
    public void startActivityWithIntent(Intent intent) {
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A signed-in account (preview or full) exists on this device. */
    public boolean hasAccount() {
        if (settings.isPreviewMode()) {
            return settings.getPreviewAuthToken() != null && settings.getPreviewUserId() != null;
        }
        return settings.getAuthToken() != null && settings.getUserId() != null;
    }

    /** A full account whose profile (name, photo, professions) has not been completed yet. */
    public boolean isRegistrationIncomplete() {
        return hasAccount() && !settings.isPreviewMode() && !settings.isProfileFilled();
    }

    /**
     * The sign-up screen chose the way in: true for a preview account, whose start-up data are then
     * loaded afresh (the "loaded" flags of an earlier account on this device do not count).
     */
    public void setForcedUpdate(boolean forced) {
        if (forced) {
            for (String key : new String[]{"profile_loaded", "people_top_loaded", "home_loaded", "fields_loaded",
                    "resources_loaded", "professions_loaded"}) {
                settings.putBoolean(key, false);
            }
        }
    }

    /** RegistrationFinishedEvent was posted for this sign-up, or since a screen began to wait for it. */
    private boolean registrationFinishedPosted;

    /** A screen that waits for RegistrationFinishedEvent starts loading the start-up data: it gets the event once. */
    public void awaitRegistrationFinished() {
        registrationFinishedPosted = false;
    }

    /**
     * Posts RegistrationFinishedEvent, which the sign-up screens wait for, once all start-up data of the
     * new account are loaded (profile, people, categories, resources, professions). Posted once per
     * registration, and once for each screen that waits for it while the registration is still pending
     * (a resumed sign-up screen).
     */
    public synchronized void checkRegistrationFinished() {
        boolean loaded = settings.isProfileLoaded() && settings.isPeopleTopLoaded() && settings.isFieldsLoaded()
                && settings.isResourcesLoaded() && settings.isProfessionsLoaded();
        if (loaded && hasAccount() && !registrationFinishedPosted
                && (!settings.isRegistrationFinished() || settings.isRegistrationPending())) {
            registrationFinishedPosted = true;
            settings.markRegistrationFinished();
            checkFullAccountContacts();
            // the screens act on it (dialogs, navigation): deliver on the main thread, whoever loaded last
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RegistrationFinishedEvent());
                }
            });
        }
    }

    /**
     * Step 2 of a phone sign-up succeeded: the account is signed in and its registration is pending.
     * A phone whose account was completed before needs no city step: its data are loaded at once.
     */
    public void onRegisterSuccess(RegisterStep2Response response) {
        saveRegistrationResponse(response);
        settings.setPreviewMode(false);
        startRegistration();
        if (Boolean.TRUE.equals(response.regCompleted)) {
            getGlobalPresenter().refresh();
        }
    }

    /** The preview (device id) account was created: the app now talks to the preview API. */
    public void onPreviewRegisterSuccess(RegisterStep2Response response) {
        settings.setPreviewAuthToken(response.authtoken);
        settings.setPreviewUserId(response.userId);
        settings.setPreviewMode(true);
        saveAccountSettings(response);
        startRegistration();
    }

    /** Keeps the verified phone account's session and settings (also while switching from preview). */
    public void saveRegistrationResponse(RegisterStep2Response response) {
        settings.setAuthToken(response.authtoken);
        settings.setUserId(response.userId);
        settings.setAvatarCrc(response.profileImageCrc32);
        settings.saveUserRegistration(settings.getHash(), Boolean.TRUE.equals(response.regCompleted));
        settings.markRegStep2Completed();
        saveAccountSettings(response);
    }

    private void saveAccountSettings(RegisterStep2Response response) {
        if (response.lang != null) {
            settings.setLang(response.lang);
        }
        settings.setTotalRequests(response.totalRequests);
        settings.setMinFoundProfessions(response.minFoundProfessions);
        settings.setMaxFoundProfessions(response.maxFoundProfessions);
        settings.setMinRequiredProfessions(response.minRequiredProfessions);
        settings.setMinFriendsRequired(response.minFriendsRequired);
        updateApiBaseUrl(response.apiBaseUrl);
    }

    private void startRegistration() {
        registrationFinishedPosted = false;
        settings.markRegistrationPending();
        settings.putBoolean("registration_finished", false);
    }

    /** The account's city as the server set it; detected = found from the device's position. */
    public void saveCityInfo(UpdateCityResponse response, boolean detected) {
        settings.setLocationCity(response.id, response.city);
        settings.setLocationArea(response.area);
        settings.setLocationCountry(response.countryCode);
        settings.saveLocation(response.city, response.area, response.countryCode);
        settings.setLocationDetected(detected);
    }

    /** Keeps what /app/init tells the app (texts, limits, intervals, countries, URLs). */
    public void saveInitSettings(InitResponse response) {
        settings.setSmsSenderId(response.getSmsSenderId());
        settings.setSmsStopWord(response.getSmsStopWord());
        settings.setHistoryLimit(response.getHistoryLimit());
        settings.setShowProfileOnReg(response.getShowProfileOnReg());
        settings.setNameRequired(response.getNameRequired());
        settings.setAvatarRequiredBeforeReg(response.getAvatarRequiredBeforeReg());
        settings.setAvatarRequiredAfterReg(response.getAvatarRequiredAfterReg());
        settings.setTermsUrl(response.getTermsUrl());
        settings.setLicencesUrl(response.getOpenSourceLicencesUrl());
        settings.setMaxFriendsToInvite(response.getMaxFriendsToInvite());
        settings.setExpiredPushCheckInterval(response.getExpiredPushCheckInterval());
        settings.setUpdatePingInterval(response.getUpdatePingInterval());
        settings.setGcmNextAttemptInterval(response.getGcmNextAttemptInterval());
        settings.setMinPingInterval(response.getMinPingUpdateInterval());
        settings.setAllowedRegCountries(response.getAllowedRegCC());
        settings.setAllowedCloudCountries(response.getAllowedCloudCC());
        settings.setSupportedAnalytics(response.getSupportedAnalytics());
        AnalyticsWrapper.applyConsent(this, response.getSupportedAnalytics());
        if (response.getResBaseUrl() != null) {
            settings.setResBaseUrl(response.getResBaseUrl());
        }
        if (response.getRedirBaseUrl() != null) {
            settings.setRedirBaseUrl(response.getRedirBaseUrl());
        }
        updateApiBaseUrl(response.getApiBaseUrl());
    }

    public void onInvitesCountChanged(int count) {
        settings.setMaxFriendsToInvite(count);
        EventBus.getDefault().post(new InvitesCountChangeEvent(count));
    }

    public void onUpdatePingIntervalChanged(int interval) {
        settings.setUpdatePingInterval(interval);
        new BaseBackgroundTaskImpl(this).scheduleDailyPing(this, true);
    }

    /** Keeps the ids of the account's professions as the server answered them. */
    public void updateContactIds(List<Long> ids) {
        settings.setSelectedProfs(ids == null ? "" : TextUtils.join(",", ids));
    }

    /** The ids of the account's professions, as updateContactIds kept them. */
    public List<Long> getProfessionIds() {
        List<Long> ids = new ArrayList<>();
        String joined = settings.getSelectedProfs();
        if (joined != null && joined.length() > 0) {
            for (String id : joined.split(",")) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    private List<SelectedProfession> removedProfessions;

    /** Suggested professions the user removed in the contacts step (kept with their contacts). */
    public void setRemovedProfessions(List<SelectedProfession> professions) {
        removedProfessions = professions;
    }

    public List<SelectedProfession> getRemovedProfessions() {
        return removedProfessions;
    }

    /** The account's own photo changed (crc32 null: removed; isAvatar: a preset avatar). */
    public void updateCurrentAvatar(String crc32, boolean isAvatar) {
        settings.setAvatarCrc(crc32);
        if (crc32 == null) {
            deleteAvatar(settings.getUserIdAsLong());
        } else {
            updateAvatarInfo(settings.getUserIdAsLong(), crc32, null, isAvatar);
        }
    }

    // ---- avatars: the user_avatars table, kept in memory ----

    public HashMap<Long, UserAvatarInfo> getAvatarInfos() {
        if (avatarInfos == null) {
            avatarInfos = UserAvatarsRepository.loadAllAvatars(this);
            if (avatarInfos == null) {
                avatarInfos = new HashMap<>();
            }
        }
        return avatarInfos;
    }

    public UserAvatarInfo getAvatarInfo(long userId) {
        return getAvatarInfos().get(userId);
    }

    /** The avatar info of a user; made from what the caller knows (and kept) when there is none yet. */
    public UserAvatarInfo getUserAvatarInfo(long userId, boolean foundInContacts, String contact, String crc32, boolean isAvatar) {
        UserAvatarInfo info = getAvatarInfo(userId);
        if (info == null) {
            info = new UserAvatarInfo(this, userId, foundInContacts, contact, crc32,
                    getAvatarUrl(userId, crc32), getAvatarFullUrl(userId, crc32), isAvatar);
            getAvatarInfos().put(userId, info);
        }
        return info;
    }

    /** Stores the avatar infos kept in memory (user_avatars). */
    public void saveAvatarInfos() {
        UserAvatarsRepository.cacheAvatarMapAsync(getAvatarInfos());
    }

    /** The home dashboard arrived: the home counts as loaded, the unread badge is recounted. */
    public void onDashboardUpdated() {
        settings.markHomeLoaded();
        updateBadgeCount();
    }

    public void updateAvatarInfo(long userId, String crc32, String contact, boolean isAvatar) {
        updateAvatar(userId, contact != null, contact, crc32, isAvatar);
    }

    public void updateAvatarFromUser(UserInfo user) {
        updateAvatar(user.contactId, Boolean.TRUE.equals(user.foundInContacts), user.contact,
                user.profileImageCrc32, user.isAvatar());
    }

    public void updateAvatarFromPeople(CloudPeopleItem person) {
        updateAvatar(person.contactId, Boolean.TRUE.equals(person.foundInContacts), person.contact,
                person.profileImageCrc32, person.isAvatar());
    }

    private void updateAvatar(long userId, boolean foundInContacts, String contact, String crc32, boolean isAvatar) {
        UserAvatarInfo info = getAvatarInfo(userId);
        if (info == null) {
            getAvatarInfos().put(userId, new UserAvatarInfo(this, userId, foundInContacts, contact, crc32,
                    getAvatarUrl(userId, crc32), getAvatarFullUrl(userId, crc32), isAvatar));
        } else if (crc32 != null) {
            info.update(this, contact, crc32, getAvatarUrl(userId, crc32), getAvatarFullUrl(userId, crc32), isAvatar);
        }
    }

    public void deleteAvatar(long userId) {
        getAvatarInfos().remove(userId);
        UserAvatarsRepository.deleteAvatarsByIds(String.valueOf(userId));
    }

    public UserAvatarInfo loadAvatarInfo(DetailsRequest details) {
        updateAvatarFromUser(details.userInfo);
        return getAvatarInfo(details.userInfo.contactId);
    }

    public CircleImageInfo getCircleImageInfo(DetailsRequest details) {
        return new CircleImageInfo(details.userInfo);
    }

    public String getAvatarUrl(long userId, String crc32) {
        return getResBaseUrl() + "/avatars/" + userId + "/" + crc32 + "/small";
    }

    public String getAvatarFullUrl(long userId, String crc32) {
        return getResBaseUrl() + "/avatars/" + userId + "/" + crc32 + "/large";
    }

    public String getAccountAvatarUrl() {
        return getAvatarUrl(settings.getUserIdAsLong(), settings.getAvatarCrc());
    }

    public String getAccountAvatarFullUrl() {
        return getAvatarFullUrl(settings.getUserIdAsLong(), settings.getAvatarCrc());
    }

    private String getResBaseUrl() {
        return settings.getString("res_base_url", settings.getApiBaseUrl());
    }

    // ---- phone book sync, pushes, global state (AppGlobalPresenter, gcm) ----

    private final SyncState syncState = new SyncState();

    /**
     * Whether the phone book is due to be sent to the server again: set when a contact was shared
     * with the user (REQUEST_ACCEPTED push) or a PING push came, cleared when it is sent.
     */
    public static class SyncState {
        private boolean due;

        public void setContactsChanged(boolean changed) {
            due = changed;
        }

        /** A PING push came: the phone book is checked and sent again. */
        public void onPing() {
            due = true;
            CheckMateApp.getInstance().checkPhoneContacts();
        }

        public boolean isDue() {
            return due;
        }
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public boolean isSyncDue() {
        return syncState.isDue();
    }

    /**
     * Compares the phone book with the one last sent (PhoneContactsChecker) and lets the global
     * presenter send it or sync it (ContactsCheckListener): at the start, at the end of a sign-up and on a PING push.
     */
    public void checkPhoneContacts() {
        new PhoneContactsChecker().check(new ContactsCheckListener(this));
    }

    /** The phone book check of a full account (uploadContacts sends the full account's session). */
    private void checkFullAccountContacts() {
        if (!settings.isPreviewMode()) {
            checkPhoneContacts();
        }
    }

    /** A chat is the current screen while the device's screen is on. */
    public boolean isMessageActivityActive() {
        return ScreenReceiver.screenOn && currentActivity instanceof ChatActivity;
    }

    // ---- requests cache: the stored requests, read ahead when a chat opens from a notification ----

    private RequestsCache requestsCache;

    /** The stored requests, read in the background so that the messages screen can show them at once. */
    public static class RequestsCache {
        private volatile List<DetailsRequest> requests;

        public List<DetailsRequest> getCachedRequests() {
            return requests;
        }
    }

    public void initRequestsCache() {
        final RequestsCache cache = new RequestsCache();
        requestsCache = cache;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                cache.requests = RequestsRepository.getActiveRequests();
            }
        });
    }

    public boolean hasRequestsCache() {
        return requestsCache != null;
    }

    public RequestsCache getRequestsCache() {
        return requestsCache;
    }

    public void releaseRequestsCache() {
        requestsCache = null;
    }

    /** The phone book went to the server: the people and, when asked, the network are fetched again. */
    public void refreshGlobalState(boolean refresh) {
        getGlobalPresenter().loadCloudUpdates();
        if (refresh) {
            getGlobalPresenter().startUpdate();
        }
    }

    /** Forgets the avatars held in memory for the account (switching from a preview to a full account). */
    public void resetState() {
        avatarInfos = null;
    }

    /**
     * Forgets the account on this device (it was deleted): its settings, its tables and what is held
     * in memory. The server's address stays, it is no account data.
     */
    public void logout() {
        String apiBaseUrl = settings.getApiBaseUrl();
        settings.clearAll();
        settings.setApiBaseUrl(apiBaseUrl);
        DataBaseManager.getOrCreate(this).clearAll();
        resetState();
    }

    /** The profile language pack of LanguagePackCallback is saved: it becomes the app's texts. */
    static class LanguagePackSavedListener implements TX.OnXMLSavedListener {

        final LanguagePackCallback callback;

        LanguagePackSavedListener(LanguagePackCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSaved() {
            TX.setLanguage(callback.app, callback.language);
            EventBus.getDefault().post(new LangPackLoadedEvent(callback.language));
        }

        @Override
        public void onError() {
        }
    }

    static class LanguagePackCallback extends BaseCallback<InitResponse> {

        final CheckMateApp app;
        final String language;

        LanguagePackCallback(CheckMateApp app, String language) {
            this.app = app;
            this.language = language;
        }

        @Override
        public void onResult(InitResponse locale) {
            if (locale.getLangPackProfile() != null) {
                TX.downloadStrings(app.getApplicationContext(), locale.getLangPackProfile(), language, new LanguagePackSavedListener(this));
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    }

    static class ContactsCheckListener implements PhoneContactsChecker.CheckListener {
        final CheckMateApp app;

        ContactsCheckListener(CheckMateApp app) {
            this.app = app;
        }

        @Override
        public void onNoContacts() {
            app.logError("onNoContacts()");
            if (app.isSyncDue()) {
                app.getGlobalPresenter().syncContacts(true);
            }
        }

        @Override
        public void onContactsChanged(List<String> changed, String crc) {
            app.logError("onContactsChanged()");
            EventBus.getDefault().post(new PhoneBookAccessEvent());
            app.getGlobalPresenter().uploadContacts(changed, crc);
        }

        @Override
        public void onContactsNamesChanged() {
            app.logError("onContactsNamesChanged()");
            if (app.isSyncDue()) {
                app.getGlobalPresenter().syncContacts(true);
            }
            EventBus.getDefault().post(new ContactNamesChangedEvent());
        }

        @Override
        public void onNoPermission(String lastCRC) {
            app.logError("onNoPermission()");
            EventBus.getDefault().post(new NoPhoneBookPermissionEvent());
            app.getGlobalPresenter().uploadContacts(null, lastCRC);
        }

        @Override
        public void onContactsNotChanged() {
            app.logError("onContactsNotChanged()");
            if (app.isSyncDue()) {
                app.getGlobalPresenter().syncContacts(true);
            }
            EventBus.getDefault().post(new PhoneBookAccessEvent());
        }
    }

    /**
     * Counts the local requests with new messages, stores that count in the settings,
     * sets the launcher badge to the total of unread messages and posts a CacheUpdatedEvent.
     */
    static class UnreadBadgeTask extends AsyncTask<Void, Void, CacheUpdatedEvent> {
        final CheckMateApp app;

        UnreadBadgeTask(CheckMateApp app) {
            this.app = app;
        }

        @Override
        protected CacheUpdatedEvent doInBackground(Void ... params) {
            return this.computeCacheUpdate(params);
        }

        @Override
        protected void onPostExecute(CacheUpdatedEvent result) {
            this.postCacheUpdate(result);
        }

        protected CacheUpdatedEvent computeCacheUpdate(Void ... params) {
            int unread = 0;
            CacheUpdatedEvent result = null;

            try {
                String query = new SQLBuilder().select(new String[] {"_id"}).from("requests").and("msgNew > 0").build();
                SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
                Cursor cursor = db.rawQuery(query, null);
                int totalUnseen;

                if(cursor == null || !cursor.moveToFirst()) {
                    totalUnseen = 0;
                } else {
                    totalUnseen = cursor.getCount();
                    cursor.close();
                }

                app.getSettings().setHomeNewIndicator(totalUnseen);
                query = new SQLBuilder().select(new String[] {"SUM(msgNew) AS unread"}).from("requests").build();
                cursor = db.rawQuery(query, null);

                if(cursor != null && cursor.moveToFirst()) {
                    unread = cursor.getInt(0);
                    cursor.close();
                }

                ShortcutBadger.with(CheckMateApp.context).count(unread);
                result = new CacheUpdatedEvent(totalUnseen);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void postCacheUpdate(CacheUpdatedEvent result) {
            if(result != null) {
                EventBus.getDefault().post(result);
            }

        }
    }
}
