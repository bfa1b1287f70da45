/*
 * Implements the app's ApiInterface as one shared object that turns each call into a Retrofit
 * request on a CheckMateAPIService built by initService. Most methods forward their arguments
 * unchanged and pass the caller's BaseCallback through wrapCallback. wrapCallback returns results
 * directly and handles version, availability and authorization errors at application level. On
 * network failures while a connection is up, it starts refreshLogin. refreshLogin calls the login
 * endpoint with HttpURLConnection on an AsyncTask, stores the returned base URL, rebuilds the
 * service, then reports a network error to the caller. The service and client fields are replaced
 * on every initService run, so later requests use the newest endpoint and interceptors.
 */
package com.pelteza.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.api.response.AccountFinalizeResponse;
import com.pelteza.api.response.AppRatingResponse;
import com.pelteza.api.response.BlockUserResponse;
import com.pelteza.api.response.CheckPhoneResponse;
import com.pelteza.api.response.CitySuggestionsResponse;
import com.pelteza.api.response.CloseChatResponse;
import com.pelteza.api.response.CloudCategoriesResponse;
import com.pelteza.api.response.CloudPeopleResponse;
import com.pelteza.api.response.CloudUpdatesResponse;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.api.response.DeleteAccountResponse;
import com.pelteza.api.response.DeleteProfileImageResponse;
import com.pelteza.api.response.DeleteRequestResponse;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.api.response.GetAvatarListResponse;
import com.pelteza.api.response.GetBlockedUsersResponse;
import com.pelteza.api.response.GetFieldsResponse;
import com.pelteza.api.response.GetInboxResponse;
import com.pelteza.api.response.GetLanguagesResponse;
import com.pelteza.api.response.GetMessagesByIdsResponse;
import com.pelteza.api.response.GetProfessionsResponse;
import com.pelteza.api.response.GetResourcesResponse;
import com.pelteza.api.response.GetReviewsResponse;
import com.pelteza.api.response.InitResponse;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.api.response.LoginResponse;
import com.pelteza.api.response.MostPopularResponse;
import com.pelteza.api.response.PeopleUpdatesResponse;
import com.pelteza.api.response.PingResponse;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.api.response.RecommendedProfessionsResponse;
import com.pelteza.api.response.RegisterStep1Response;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.api.response.RequestsNewResponse;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.api.response.SearchResponse;
import com.pelteza.api.response.SearchSuggestionsResponse;
import com.pelteza.api.response.SendChatMessageResponse;
import com.pelteza.api.response.SendFeedbackResponse;
import com.pelteza.api.response.ServerResponse;
import com.pelteza.api.response.SetAvatarResponse;
import com.pelteza.api.response.SetLastReadMessageResponse;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.api.response.UpdateContactsResponse;
import com.pelteza.api.response.UpdateGCMIdResponse;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.ProfessionsParsingResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

/**
 * Holds one Retrofit service at a time. Every request method reads the service field at call time,
 * so a rebuild by initService affects only requests started after it.
 */
public class DefaultApiImpl implements ApiInterface {
    /**
     * The single shared instance, created on the first getInstance call and kept for the life of
     * the process.
     */
    private static DefaultApiImpl instance;

    /**
     * Retrofit proxy for the current endpoint; each initService call replaces it.
     */
    private CheckMateAPIService service;
    /**
     * OkHttp client behind the current service, kept so logout can cancel its queued and running
     * calls.
     */
    private OkHttpClient client;
    /**
     * Source of settings, interceptors and the error screens used by wrapCallback and
     * refreshLogin.
     */
    CheckMateApp application;
    /**
     * Lets only one login request run at a time. It is set before the AsyncTask starts and cleared
     * in handleLoginResult.
     */
    boolean loginInProgress;

    /**
     * The application passed on the first call is kept and the argument of later calls is ignored,
     * so all callers share one service and one login state.
     */
    public static DefaultApiImpl getInstance(CheckMateApp application) {
        if (instance == null) {
            instance = new DefaultApiImpl(application);
        }
        return instance;
    }

    private DefaultApiImpl(CheckMateApp application) {
        this.application = application;
        // Builds the first service from the base URL stored in settings, using the request and
        // connectivity interceptors the application creates.
        initService(application.getSettings().getApiBaseUrl(),
                application.createRequestInterceptor(),
                application.createConnectivityInterceptor());
    }

    @Override
    public void registerStep1(String phone, String countryCode, String imei, final BaseCallback<RegisterStep1Response> callback) {
        // Like most methods here, it forwards its arguments unchanged and wraps the callback so
        // the shared error handling runs before the caller sees any error.
        service.registerStep1(phone, countryCode, imei, this.<RegisterStep1Response>wrapCallback(callback));
    }

    @Override
    public void registerStep2(String phone, String countryCode,
                              String activationCode, String regType,
                              String apiVersion, String device,
                              final BaseCallback<RegisterStep2Response> callback) {
        service.registerStep2(phone, countryCode, activationCode, regType, apiVersion, device,
                this.<RegisterStep2Response>wrapCallback(callback));
    }

    @Override
    public void getAllProfessions(int offset, final BaseCallback<GetAllProfessionsResponse> callback) {
        service.getAllProfessions(offset, this.<GetAllProfessionsResponse>wrapCallback(callback));
    }

    @Override
    public void getFields(final BaseCallback<GetFieldsResponse> callback) {
        service.getFields(this.<GetFieldsResponse>wrapCallback(callback));
    }

    @Override
    public void getProfessions(String category, final BaseCallback<GetProfessionsResponse> callback) {
        service.getProfessionsById(category, this.<GetProfessionsResponse>wrapCallback(callback));
    }

    @Override
    public void updateProfile(final BaseCallback<UpdateProfileResponse> callback) {
        service.getProfile(this.<UpdateProfileResponse>wrapCallback(callback));
    }

    @Override
    public void updateContacts(String phone, long userId, String country, String gmtOffset, String language, final BaseCallback<UpdateContactsResponse> callback) {
        service.updateContacts(phone, userId, country, gmtOffset, language,
                this.<UpdateContactsResponse>wrapCallback(callback));
    }

    @Override
    public void recommendProfessions(List<ProfessionsParsingResult> professions, final BaseCallback<RecommendedProfessionsResponse> callback) {
        service.getRecommendedProfessions(professions, this.<RecommendedProfessionsResponse>wrapCallback(callback));
    }

    @Override
    public void updateGcmId(String gcmToken, final BaseCallback<UpdateGCMIdResponse> callback) {
        // The first argument is the fixed push type gcm; only the token varies between calls.
        service.pushUpdate("gcm", gcmToken,
                this.<UpdateGCMIdResponse>wrapCallback(callback));
    }

    @Override
    public void deleteAccount(String phone, final BaseCallback<DeleteAccountResponse> callback) {
        service.deleteAccount(phone, this.<DeleteAccountResponse>wrapCallback(callback));
    }

    @Override
    public void ping(String userId, String status, int inbox, final BaseCallback<PingResponse> callback) {
        service.ping(userId, status, inbox,
                this.<PingResponse>wrapCallback(callback));
    }

    @Override
    public void init(String userId, String status, final BaseCallback<InitResponse> callback) {
        service.init(userId, status,
                this.<InitResponse>wrapCallback(callback));
    }

    @Override
    public void searchByQuery(String query, int page, final BaseCallback<SearchResponse> callback) {
        service.search(query, page, this.<SearchResponse>wrapCallback(callback));
    }

    @Override
    public void getLanguages(final BaseCallback<GetLanguagesResponse> callback) {
        service.getLanguages(this.<GetLanguagesResponse>wrapCallback(callback));
    }

    @Override
    public void getSearchSuggestions(String phone, final BaseCallback<SearchSuggestionsResponse> callback) {
        service.getSearchSuggestions(phone, this.<SearchSuggestionsResponse>wrapCallback(callback));
    }

    @Override
    public void getDetailsByKey(long profId, String phone, final BaseCallback<DetailsRequest> callback) {
        service.sendRequest(profId, phone, this.<DetailsRequest>wrapCallback(callback));
    }

    @Override
    public void getDetailsByKeys(long profId, String phone, String key, final BaseCallback<DetailsRequest> callback) {
        // Same as getDetailsByKey plus a key argument, so the call resolves to the service
        // overload of sendRequest that takes three values.
        service.sendRequest(profId, phone, key, this.<DetailsRequest>wrapCallback(callback));
    }

    @Override
    public void getAllMessages(long requestId, final BaseCallback<GetAllMessagesResponse> callback) {
        service.getAllChatMessages(requestId, this.<GetAllMessagesResponse>wrapCallback(callback));
    }

    @Override
    public void getNewRequests(final BaseCallback<RequestsNewResponse> callback) {
        service.getNewRequests(this.<RequestsNewResponse>wrapCallback(callback));
    }

    @Override
    public void sendChatMessage(long requestId, String text, final BaseCallback<SendChatMessageResponse> callback) {
        service.sendMessage(requestId, text, this.<SendChatMessageResponse>wrapCallback(callback));
    }

    @Override
    public void getDetailsById(long id, final BaseCallback<DetailsRequest> callback) {
        service.getRequestInfo(id, this.<DetailsRequest>wrapCallback(callback));
    }

    @Override
    public void blockUser(long requestId, final BaseCallback<BlockUserResponse> callback) {
        service.blockUser(requestId, this.<BlockUserResponse>wrapCallback(callback));
    }

    @Override
    public void unblockUser(long userId, final BaseCallback<BlockUserResponse> callback) {
        service.unblockUser(userId, this.<BlockUserResponse>wrapCallback(callback));
    }

    @Override
    public void deleteRequest(long requestId, final BaseCallback<DeleteRequestResponse> callback) {
        service.deleteRequest(requestId, this.<DeleteRequestResponse>wrapCallback(callback));
    }

    @Override
    public void fetchDetails(String phone, final String osVersion, final String appVersion,
                             final String deviceModel, final int requestId, final int rating,
                             final BaseCallback<DetailsRequest> callback) {
        service.sendContactNumber(phone, osVersion, appVersion, deviceModel, requestId, rating,
                this.<DetailsRequest>wrapCallback(callback));
    }

    @Override
    public void getReviews(long profId, int ratingType, final BaseCallback<GetReviewsResponse> callback) {
        service.getReviews(profId, ratingType, this.<GetReviewsResponse>wrapCallback(callback));
    }

    @Override
    public void getDetailsByTag(long id, int rating, String review, final BaseCallback<DetailsRequest> callback) {
        service.rateRequest(id, rating, review, this.<DetailsRequest>wrapCallback(callback));
    }

    @Override
    public void closeChat(long receiverProfId, final BaseCallback<CloseChatResponse> callback) {
        service.closeChat(receiverProfId, this.<CloseChatResponse>wrapCallback(callback));
    }

    @Override
    public GetMessagesByIdsResponse getMessagesByIds(long requestId, String messagesIds) {
        // Synchronous: it runs on the calling thread and returns the body directly. None of the
        // wrapCallback handling applies, so failures come out of the service call itself and not
        // through a callback.
        return service.getChatMessagesByIds(requestId, messagesIds);
    }

    @Override
    public void setLastReadMessage(long requestId, String receiverProfId,
                                   String lastMessageId, String unreadMessages,
                                   String totalMessages,
                                   final BaseCallback<SetLastReadMessageResponse> callback) {
        service.setLastReadMessage(requestId, receiverProfId, lastMessageId, unreadMessages,
                totalMessages, this.<SetLastReadMessageResponse>wrapCallback(callback));
    }

    @Override
    public void closeConversation(long senderProfId, final BaseCallback<CloseChatResponse> callback) {
        service.openChat(senderProfId, this.<CloseChatResponse>wrapCallback(callback));
    }

    @Override
    public void uploadProfileImage(String deviceId, long profId, TypedFile image,
                                   final BaseCallback<UpdateProfileResponse> callback) {
        service.uploadUserPhoto(deviceId, profId, image,
                this.<UpdateProfileResponse>wrapCallback(callback));
    }

    @Override
    public void updateProfileDetails(String profId, String name, String birthDate,
                                     final BaseCallback<UpdateProfileResponse> callback) {
        service.updateProfileLanguage(profId, name, birthDate,
                this.<UpdateProfileResponse>wrapCallback(callback));
    }

    @Override
    public void loadInbox(int page, final BaseCallback<GetInboxResponse> callback) {
        service.getRequests(page, this.<GetInboxResponse>wrapCallback(callback));
    }

    @Override
    public GetInboxResponse getInbox(int page) {
        // Blocking counterpart of loadInbox with the same page argument; no callback handling
        // applies.
        return service.getRequestsSync(page);
    }

    @Override
    public void deleteProfileImage(final BaseCallback<DeleteProfileImageResponse> callback) {
        service.deleteProfileImage(this.<DeleteProfileImageResponse>wrapCallback(callback));
    }

    @Override
    public void getCloudCategories(String phone, final BaseCallback<CloudCategoriesResponse> callback) {
        service.getCloudCategories(phone, this.<CloudCategoriesResponse>wrapCallback(callback));
    }

    @Override
    public void search(int categoryId, long timestamp, final BaseCallback<SearchResponse> callback) {
        service.searchByProfId(categoryId, timestamp,
                this.<SearchResponse>wrapCallback(callback));
    }

    @Override
    public void checkPhone(String phone, final BaseCallback<CheckPhoneResponse> callback) {
        service.checkPhone(phone, this.<CheckPhoneResponse>wrapCallback(callback));
    }

    @Override
    public void getCloudPeople(final BaseCallback<CloudPeopleResponse> callback) {
        service.getAllCloudPeople(this.<CloudPeopleResponse>wrapCallback(callback));
    }

    @Override
    public void getResources(final BaseCallback<GetResourcesResponse> callback) {
        service.getResources(this.<GetResourcesResponse>wrapCallback(callback));
    }

    @Override
    public void getPeopleUpdates(String timestamp, final BaseCallback<PeopleUpdatesResponse> callback) {
        service.getPeopleUpdates(timestamp, this.<PeopleUpdatesResponse>wrapCallback(callback));
    }

    @Override
    public void getCloudUpdates(String timestamp, final BaseCallback<CloudUpdatesResponse> callback) {
        service.getCloudUpdates(timestamp, this.<CloudUpdatesResponse>wrapCallback(callback));
    }

    @Override
    public void fetchAvatarList(final BaseCallback<GetAvatarListResponse> callback) {
        service.getAvatarList(this.<GetAvatarListResponse>wrapCallback(callback));
    }

    @Override
    public GetAvatarListResponse getAvatarList() {
        // Blocking counterpart of fetchAvatarList; the result is returned on the calling thread.
        return service.getAvatarListSync();
    }

    @Override
    public void setAvatar(String phone, long professionId, long avatarId, final BaseCallback<SetAvatarResponse> callback) {
        service.setUserAvatar(phone, professionId, avatarId, this.<SetAvatarResponse>wrapCallback(callback));
    }


    @Override
    public void finalizeAccount(final BaseCallback<AccountFinalizeResponse> callback) {
        service.finalizeRegistration(this.<AccountFinalizeResponse>wrapCallback(callback));
    }

    @Override
    public void uploadProfessions(String authToken, long userId, List<ProfessionToUpload> professions, final BaseCallback<ProfessionsUpdateResponse> callback) {
        // Unlike most calls here, the auth token is passed explicitly as an argument, not taken
        // from stored settings.
        service.updateProfessions(authToken, userId, professions, this.<ProfessionsUpdateResponse>wrapCallback(callback));
    }

    @Override
    public void updateProfessions(String phone, long userId, long jobId, String jobName, String parentName, final BaseCallback<ProfessionsUpdateResponse> callback) {
        service.addProfession(phone, userId, jobId, jobName, parentName, this.<ProfessionsUpdateResponse>wrapCallback(callback));
    }


    @Override
    public void saveUserName(String phone, long userId, String userName, final BaseCallback<SaveUserNameResponse> callback) {
        service.saveUserName(phone, userId, userName, this.<SaveUserNameResponse>wrapCallback(callback));
    }

    @Override
    public void getMostPopular(final BaseCallback<MostPopularResponse> callback) {
        service.getMostPopular(this.<MostPopularResponse>wrapCallback(callback));
    }

    @Override
    public void getBlockedUsers(final BaseCallback<GetBlockedUsersResponse> callback) {
        service.getBlockedUsers(this.<GetBlockedUsersResponse>wrapCallback(callback));
    }

    @Override
    public void rateApp(String phone, final BaseCallback<AppRatingResponse> callback) {
        service.appRating(phone, this.<AppRatingResponse>wrapCallback(callback));
    }

    @Override
    public void sendFeedback(String phone, long id, String type, String message, final BaseCallback<SendFeedbackResponse> callback) {
        // The platform value android is fixed here, so callers supply only phone, id, type and
        // message.
        service.sendFeedback(phone, id, type, message, "android",
                this.<SendFeedbackResponse>wrapCallback(callback));
    }

    @Override
    public void getCitySuggestions(String phone, String nameStartsWith, final BaseCallback<CitySuggestionsResponse> callback) {
        service.getCitySuggestions(phone, nameStartsWith, this.<CitySuggestionsResponse>wrapCallback(callback));
    }

    @Override
    public void updateCity(long cityId, final BaseCallback<UpdateCityResponse> callback) {
        service.updateCity(cityId, this.<UpdateCityResponse>wrapCallback(callback));
    }

    @Override
    public void locateCity(double longitude, double latitude, final BaseCallback<LocateCityResponse> callback) {
        // Longitude comes before latitude both in this signature and in the service call, so
        // callers must keep that order.
        service.locateCity(longitude, latitude, this.<LocateCityResponse>wrapCallback(callback));
    }

    @Override
    public void getDashboard(final BaseCallback<DashboardResponse> callback) {
        service.dashboard(this.<DashboardResponse>wrapCallback(callback));
    }

    public void cancel(String phone) {
        String apiUrl = phone == null ? application.getSettings().getApiBaseUrl() : phone;
        initService(apiUrl, application.createRequestInterceptor(),
                application.createConnectivityInterceptor());
    }

    public void logout() {
        if (client != null) {
            // Cancels every queued and running call on the current client. Calls made on a client
            // that an earlier initService replaced are not reached.
            client.dispatcher().cancelAll();
        }
    }

    @Override
    public <T extends ServerResponse> void sendRequest(String phone, HashMap<String, String> params, Class<T> clazz, final BaseCallback<T> callback) {

    }

    @Override
    public void clearCache() {
        // Drops the current client and service and builds new ones from the base URL in settings
        // with freshly created interceptors. Requests already in flight keep using the old client.
        initService(application.getSettings().getApiBaseUrl(),
                application.createRequestInterceptor(),
                application.createConnectivityInterceptor());

    }

    /**
     * Adapts a caller's BaseCallback to the service's APICallback. Results pass straight through.
     * Errors are sorted first, and a null callback skips only the caller notification, not the
     * application-level handling.
     */
    private <T extends ServerResponse> APICallback<T> wrapCallback(final BaseCallback<T> callback) {
        return new APICallback<T>() {
            @Override
            public void onResult(T result) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onError(final ApiError error) {
                // With no application reference, errors of every kind are dropped and the callback
                // is not told.
                if (application != null) {
                    // The checks run in this order, so an error flagged as both unsupported
                    // version and failed authorization shows only the unsupported version screen.
                    // Only the last branch reaches the caller; the first three are handled by the
                    // application and the callback hears nothing.
                    if (error.isUnsupportedVersion()) {
                        application.showUnsupportedVersionScreen(error.getMessage());
                    } else if (error.isApiNotAvailable()) {
                        application.showErrorScreen(error.getMessage(), false);
                    } else if (error.isAuthorizationFailed()) {
                        // Both stored credentials are cleared before the registration error is
                        // shown, so settings no longer hold the rejected token or user id.
                        application.getSettings().setAuthToken(null);
                        application.getSettings().setUserId(null);
                        application.showRegistrationError(error.getMessage());
                    } else {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                }
            }

            @Override
            public void onNetworkError(ApiError error) {
                // With a connection available the failure may come from a stale base URL, so log in again
                if (isNetworkAvailable(application)) {
                    // The callback is handed to refreshLogin, which reports the outcome to it, so
                    // the caller hears back once whichever way the login goes.
                    refreshLogin(callback);
                } else if (callback != null) {
                    // Without a connection the original network error goes to the caller
                    // unchanged.
                    callback.onError(error);
                }
            }
        };
    }

    /**
     * Reads the active network from ConnectivityManager. No active network counts as unavailable,
     * while a network that is still connecting counts as available.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Carries the outcome of the background login to the main thread. Each construction in this
     * code passes null for one of the two fields: response on success, error otherwise.
     */
    static class LoginResult {
        public LoginResult(LoginResponse response, ApiError error) {
            this.error = error;
            this.response = response;
        }

        public ApiError error;
        public LoginResponse response;
    }

    /**
     * Logs in again to obtain the API base URL and rebuilds the service with it
     */
    final void refreshLogin(final BaseCallback callback) {
        // A second call while a login runs does not queue another login; its callback gets a
        // network error straight away.
        if (!loginInProgress) {
            loginInProgress = true;
            // The HTTP work runs in doInBackground off the main thread. onPostExecute then runs
            // handleLoginResult on the main thread, where loginInProgress is cleared.
            new AsyncTask<Void, Void, LoginResult>() {

                @Override
                protected LoginResult doInBackground(Void... params) {
                    HttpURLConnection conn = null;
                    String phone = application.getSettings().getPhone();
                    try {
                        // Builds the login address from the stored base URL. It appends the path
                        // segments account and login, then five query parameters: stored auth
                        // token, user id, phone, newtoken set to 0 and newBaseUrl set to 1.
                        String url = Uri.parse(application.getSettings().getApiBaseUrl()).buildUpon()
                                .appendPath("account")
                                .appendPath("login")

                                .appendQueryParameter("authtoken",
                                        application.getSettings().getAuthToken())
                                .appendQueryParameter("userid",
                                        application.getSettings().getUserId()
                                )
                                .appendQueryParameter("phone", phone)
                                .appendQueryParameter("newtoken", "0")
                                .appendQueryParameter("newBaseUrl", "1")
                                .build()
                                .toString();
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        // getResponseCode sends the request and reads the status. Only 200 and 400
                        // are handled; any other code falls through to the unknown server error
                        // below, so a 401, for example, becomes error 500 UNKNOWN_SERVER_ERROR.
                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String body = ApiUtils.readStream(conn.getInputStream());
                            Log.v("DefaultApiImpl", "Login response received: " + responseCode);
                            // The body is parsed as a LoginResponse, whose apiBaseUrl
                            // handleLoginResult uses later.
                            return new LoginResult(ApiUtils.fromJson(body, LoginResponse.class), null);
                        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // The body of an error response is only readable from the error stream
                            String body = ApiUtils.readStream(conn.getErrorStream());
                            Log.e("DefaultApiImpl", "Login error response: " + responseCode);
                            // The 400 body is parsed into an ApiError that reaches the caller as
                            // it is.
                            ApiError error = ApiErrorUtils.parseApiError(body);
                            return new LoginResult(null, error);
                        }
                    } catch (IOException e) {
                        Log.e("DefaultApiImpl", "Login IOException: " + e.getMessage());
                        e.printStackTrace();
                        // Connection and read failures map to the same network error type the
                        // service reports.
                        return new LoginResult(null, ApiError.createNetworkError());
                    } catch (Exception e) {
                        // Any other exception is printed and falls through to the unknown server
                        // error.
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including the early returns, so the connection is
                        // released each time.
                        if (conn != null) conn.disconnect();
                    }
                    // Reached when the status was neither 200 nor 400, or when a non-IO exception
                    // was caught.
                    ApiError error = new ApiError(500, "UNKNOWN_SERVER_ERROR",
                            "Unknown server error");
                    return new LoginResult(null, error);
                }

                @Override
                protected void onPostExecute(LoginResult result) {
                    handleLoginResult(result);
                }

                protected void handleLoginResult(LoginResult result) {
                    // Cleared first, so a later network error can start a new login even if the
                    // steps below throw.
                    loginInProgress = false;
                    if (application != null) {
                        if (result.error != null) {
                            // A failed login passes its error to the waiting callback and leaves
                            // the service as it was.
                            if (callback != null) callback.onError(result.error);
                        } else if (result.response != null) {
                            LoginResponse loginResponse = result.response;
                            // The new base URL goes to the application before the service is
                            // rebuilt on it, so both hold the same endpoint.
                            application.updateApiBaseUrl(loginResponse.apiBaseUrl);
                            initService(loginResponse.apiBaseUrl,
                                    application.createRequestInterceptor(),
                                    application.createConnectivityInterceptor());
                            // The original request is not repeated. Even after a successful login
                            // the caller gets a network error, and any retry is up to the caller
                            // and goes to the rebuilt service.
                            if (callback != null) callback.onError(ApiError.createNetworkError());
                        }
                    }
                }
            }.execute();
        } else if (callback != null) {
            callback.onError(ApiError.createNetworkError());
        }
    }

    /**
     * Replaces both client and service. The endpoint becomes the Retrofit base URL, the
     * RequestInterceptor runs on each Retrofit request, and the OkHttp Interceptor is added to the
     * client.
     */
    private void initService(String endpoint,
                             RequestInterceptor requestInterceptor,
                             Interceptor interceptor) {
        final GsonBuilder builder = new GsonBuilder();
        // Boolean values are converted with BooleanSerializer; other types use Gson's defaults.
        builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        Gson gson = builder.create();

        // Timeouts are one minute to connect, three minutes between reads and fifteen seconds
        // between writes.
        client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(15, TimeUnit.SECONDS)


                .addInterceptor(interceptor)
                .build();
        // Log level NONE keeps the AndroidLog silent, and the GsonConverter uses the Gson built
        // above for request and response bodies.
        service = new RestAdapter.Builder()
				.setRequestInterceptor(requestInterceptor)
				.setEndpoint(endpoint)
				.setLog(new AndroidLog("RetrofitAPI"))
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setClient(new Ok3Client(client))
				.setConverter(new GsonConverter(gson))
				.build()
				.create(CheckMateAPIService.class);

    }
}
