package com.pelteza.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.activities.ErrorActivity;
import com.pelteza.api.ApiInterface;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.preview.PreviewApiImpl;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.models.CircleImageInfo;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserAvatarInfo;
import com.pelteza.models.UserInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import retrofit.RequestInterceptor;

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
            public okhttp3.Response intercept(Chain chain) throws IOException {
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
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Log.v("API", chain.request().method() + " " + chain.request().url());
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

    /** Counts the unread requests and updates the launcher badge (CheckMateApp$6). */
    public void updateBadgeCount() {
        new CheckMateApp$6(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        return settings.getString2("res_base_url", settings.getApiBaseUrl());
    }
}
