/*
 * Implements the app's API interface mostly by forwarding each call to a Retrofit service built
 * over OkHttp. Each caller's callback is wrapped in a ResponseCallback, so some errors are handled
 * app-wide before the caller sees them. One shared instance is created from the application, whose
 * settings supply the base URL and whose interceptors are attached when the service is built. A
 * few methods, such as updateProfile and saveUserName, build their response locally instead of
 * calling the server. Arbitrary URLs go through sendRequest, which hands the work to a RequestTask
 * on a thread pool rather than to Retrofit.
 */
package com.pelteza.api.preview;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelteza.api.APICallback;
import com.pelteza.api.ApiInterface;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.BooleanSerializer;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

public class PreviewApiImpl implements ApiInterface {

	/**
	 * Set by the first getInstance call and returned unchanged on every later call.
	 */
	private static PreviewApiImpl instance;
	/**
	 * Package-private so ResponseCallback can reach the app's settings and error screens through
	 * it; ResponseCallback checks it for null before use.
	 */
	CheckMateApp application;
    /**
     * Assigned only at the end of init3; getService rebuilds it whenever it is null.
     */
    private PreviewAPIService apiService;
    /**
     * Client behind the Retrofit adapter, replaced with a new one each time init3 runs.
     */
    private OkHttpClient okHttpClient;
	
	/**
	 * Later calls ignore their application argument, so the instance stays bound to the
	 * application passed first.
	 */
	public static PreviewApiImpl getInstance(CheckMateApp application) {
		if (instance == null)
			instance = new PreviewApiImpl(application);
		return instance;
	}
	
	private PreviewApiImpl(CheckMateApp application) {
		this.application = application;
		// Builds the service eagerly, so methods that read apiService directly, such as
		// registerStep2, find it already set.
		this.init3(application.getSettings().getApiBaseUrl(), application.createRequestInterceptor(), application.getLoggingInterceptor());
	}


    @Override
	public void registerStep1(
			String email,
			String password,
            String passwordConfirmation, BaseCallback<RegisterStep1Response> callback) {
	}

    @Override
    public void registerStep2(String fullName, String phone, String professionId, String passwordConfirmation, String password, String email, BaseCallback<RegisterStep2Response> callback) {
        // Only password, confirmation and email are passed, in that order, to the service's
        // registerStep1 call; the remaining parameters are not sent.
        apiService.registerStep1(password, passwordConfirmation, email, wrapCallback(callback));
    }

    @Override
    public void getAllProfessions(int professionId, BaseCallback<GetAllProfessionsResponse> callback) {
        getService().getAllProfessions(professionId, wrapCallback(callback));
    }

    @Override
	public void getFields(BaseCallback<GetFieldsResponse> callback) {
        getService().getFields(wrapCallback(callback));
	}

	@Override
	public void getProfessions(String fieldId, BaseCallback<GetProfessionsResponse> callback) {
        getService().getProfessionsById(fieldId, wrapCallback(callback));
	}

	@Override
	public void updateProfile( BaseCallback<UpdateProfileResponse> callback) {
        // Answers at once on the caller's thread with a freshly constructed response and makes no
        // network call.
        callback.onResult(new UpdateProfileResponse());
	}
	
	@Override
	public void updateContacts(String contacts,long cityId, String latitude, String longitude, String phone, BaseCallback<UpdateContactsResponse> callback) {
        getService().updateContacts(contacts, cityId, latitude, longitude, phone, wrapCallback(callback));
	}

	@Override
	public void recommendProfessions(List<ProfessionsParsingResult> data, BaseCallback<RecommendedProfessionsResponse> callback) {
        getService().getRecommendedProfessions(data, wrapCallback(callback));
	}

	@Override
	public void updateGcmId(String gcmId, BaseCallback<UpdateGCMIdResponse> callback) {
        // The first argument is always the literal "gcm"; only the id varies between calls.
        getService().pushUpdate("gcm", gcmId, wrapCallback(callback));
	}

	@Override
	public void deleteAccount(String phone, BaseCallback<DeleteAccountResponse> callback) {

	}

	@Override
	public void ping(String profId, String phone, int timestamp, BaseCallback<PingResponse> callback) {
        getService().ping(profId, phone, timestamp, wrapCallback(callback));
	}

	@Override
	public void init(String gcmId, String oneSignalId, BaseCallback<InitResponse> callback) {
        getService().init(gcmId, oneSignalId, wrapCallback(callback));
	}

	@Override
	public void searchByQuery(String searchQuery, int service, BaseCallback<SearchResponse> callback) {
        getService().search(searchQuery, service, wrapCallback(callback));
	}

	@Override
	public void getLanguages(BaseCallback<GetLanguagesResponse> baseCallback) {
		
	}
	
	@Override
	public void getSearchSuggestions(String value,
			BaseCallback<SearchSuggestionsResponse> callback) {
        getService().getSearchSuggestions(value, wrapCallback(callback));
		
	}

	@Override
	public void getDetailsByKey(long subProfId, String key, BaseCallback<DetailsRequest> callback) {

		
	}

	@Override
	public void getDetailsByKeys(long subProfId, String keysList,
			String phoneId, BaseCallback<DetailsRequest> callback) {

		
	}

	@Override
	public void getAllMessages(long conversationId,
			BaseCallback<GetAllMessagesResponse> callback) {

		
	}


	@Override
	public void getNewRequests( BaseCallback<RequestsNewResponse> callback) {

		
	}

	@Override
	public void sendChatMessage(long conversationId, String message,
			BaseCallback<SendChatMessageResponse> callback) {

		
	}

	@Override
	public void getDetailsById(long id,
			BaseCallback<DetailsRequest> callback) {

		
	}

	@Override
	public void blockUser(long userId,
			BaseCallback<BlockUserResponse> callback) {

		
	}

	@Override
	public void unblockUser(long userId,
			BaseCallback<BlockUserResponse> callback) {

		
	}

	@Override
	public void deleteRequest(long requestId,
			BaseCallback<DeleteRequestResponse> callback) {

		
	}

	@Override
	public void fetchDetails(String professionId, String phoneId,
			String lat, String lon, int distance, int timestamp,
			BaseCallback<DetailsRequest> callback) {

		
	}

	@Override
	public void getReviews(long professionId, int cityId,
			BaseCallback<GetReviewsResponse> callback) {
        getService().getReviews(professionId, cityId, wrapCallback(callback));
	}

	@Override
	public void getDetailsByTag(long professionId, int cityId, String tagName, BaseCallback<DetailsRequest> callback) {
    
	}

	@Override
	public void closeChat(long conversationId, BaseCallback<CloseChatResponse> callback) {
     
	}


	@Override
	public GetMessagesByIdsResponse getMessagesByIds(long conversationId, String messagesQuery) {
	    // Callers of this synchronous method always receive null here.
	    return null;
	}

	@Override
	public void setLastReadMessage(long conversationId, String lastReadMessageId, String localLastReadMessageId, String localLastMessageId, String serverLastMessageId,
			BaseCallback<SetLastReadMessageResponse> callback) {
	    
	}

	@Override
	public void closeConversation(long conversationId,
			BaseCallback<CloseChatResponse> callback) {
	    
	}

	@Override
	public void uploadProfileImage(String imagePath, long timestamp, TypedFile typedFile, BaseCallback<UpdateProfileResponse> callback) {
	}

	@Override
	public void updateProfileDetails( String fullName, String information,
			String timestamp, BaseCallback<UpdateProfileResponse> callback) {
		
	}

	@Override
	public void loadInbox(int timestamp,
			BaseCallback<GetInboxResponse> callback) {
		
	}

	@Override
	public GetInboxResponse getInbox(int timestamp) {
	    // As with getMessagesByIds, synchronous callers always receive null.
	    return null;
	}

	@Override
	public void deleteProfileImage(BaseCallback<DeleteProfileImageResponse> callback) {
		
	}


	@Override
	public void getCloudCategories(String professionId, BaseCallback<CloudCategoriesResponse> callback) {
        getService().getCloudCategories(professionId, wrapCallback(callback));
	}

	@Override
	public void search(int value, long count, BaseCallback<SearchResponse> callback) {
        getService().searchByProfId(value, count, wrapCallback(callback));
	}

	@Override
	public void checkPhone(String countryCode, BaseCallback<CheckPhoneResponse> callback) {
		
	}

	@Override
	public void getCloudPeople(BaseCallback<CloudPeopleResponse> callback) {
		getService().getAllCloudPeople(wrapCallback(callback));
	}


	@Override
	public void getResources(BaseCallback<GetResourcesResponse> callback) {
		getService().getResources(wrapCallback(callback));
	}

	@Override
	public void getPeopleUpdates(String timestamp,
			BaseCallback<PeopleUpdatesResponse> callback) {
		getService().getPeopleUpdates(timestamp, wrapCallback(callback));
	}

	@Override
	public void getCloudUpdates(String timestamp,
			BaseCallback<CloudUpdatesResponse> callback) {
		getService().getCloudUpdates(timestamp, wrapCallback(callback));
	}

	@Override
	public void fetchAvatarList(BaseCallback<GetAvatarListResponse> callback) {
		getService().getAvatarList(wrapCallback(callback));
	}
	
	@Override
	public GetAvatarListResponse getAvatarList() {
		// Blocks the calling thread until the server answers and bypasses ResponseCallback, so the
		// app-wide error handling does not run; Retrofit 1 reports a failed synchronous call by
		// throwing a RetrofitError instead.
		return getService().getAvatarListSync();
	}

	@Override
	public void setAvatar(String imagePath, long timestamp,
			long avatarId, BaseCallback<SetAvatarResponse> callback) {
		
	}

	@Override
	public void finalizeAccount(BaseCallback<AccountFinalizeResponse> callback) {
	}

	@Override
	public void uploadProfessions(String phone, long professionId, List<ProfessionToUpload> professions, BaseCallback<ProfessionsUpdateResponse> callback) {
	}

	@Override
	public void updateProfessions(String phone, long professionId, long newProfessionId,
			String oldProfessionValue, String professionValue,
			BaseCallback<ProfessionsUpdateResponse> callback) {
	}

    @Override
    public void saveUserName(String phone, long timestamp, String fullName, final BaseCallback<SaveUserNameResponse> callback) {
        // Builds the response locally, echoing fullName back without contacting the server.
        SaveUserNameResponse response = new SaveUserNameResponse();
        response.fullname = fullName;
        // A null callback is allowed and simply drops the result.
        if (callback != null) {
            callback.onResult(response);
        }
    }

	@Override
	public void getMostPopular(BaseCallback<MostPopularResponse> callback) {
        getService().getMostPopular(wrapCallback(callback));
	}

	@Override
	public void getBlockedUsers(BaseCallback<GetBlockedUsersResponse> callback) {
	    
	}

	@Override
	public void rateApp(String phone, final BaseCallback<AppRatingResponse> callback) {
	    
	}

	@Override
	public void sendFeedback(String phone, long timestamp, String answers, String message, BaseCallback<SendFeedbackResponse> callback) {
	}

	@Override
	public void getCitySuggestions(String query, String latitude,
			BaseCallback<CitySuggestionsResponse> callback) {
		getService().getCitySuggestions(query, latitude, wrapCallback(callback));
	}

	@Override
	public void updateCity(long cityId, BaseCallback<UpdateCityResponse> callback) {
        getService().updateCity(cityId, wrapCallback(callback));
	}

	@Override
	public void locateCity(double lat, double lon,
			BaseCallback<LocateCityResponse> callback) {
		getService().locateCity(lat, lon, wrapCallback(callback));
	}

	@Override
	public void getDashboard(BaseCallback<DashboardResponse> callback) {
		getService().dashboard(wrapCallback(callback));
	}

	public void cancel(String requestTag) {
	}
	
	public void logout() {
	    
	}

	@Override
	public void clearCache() {
	}


	@Override
	public <T extends ServerResponse> void sendRequest(String url, HashMap<String, String> params,
			Class<T> response, BaseCallback<T> callback) {
		// Uri.Builder percent-encodes each key and value as it appends them; for example url
		// "items" with params {page=2} gives "items?page=2". Parameter order follows HashMap
		// iteration, so it is not fixed.
		Uri.Builder requestUrl = Uri.parse(url).buildUpon();
		// Null params leaves the URL exactly as given.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				requestUrl.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		// The task opens its own HttpURLConnection, so the request interceptor, logging
		// interceptor and timeouts configured in init3 do not apply to these requests.
		RequestTask task = new RequestTask(this, requestUrl.build().toString(), response, callback);
		// THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing behind one
		// another on AsyncTask's default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * The service is rebuilt from the application's current settings only when apiService is null,
	 * so a changed base URL takes effect only on such a rebuild.
	 */
	private PreviewAPIService getService() {
		if  (apiService == null)
			init3(application.getSettings().getApiBaseUrl(), application.createRequestInterceptor(), application.getLoggingInterceptor());
		return apiService;
	}

	private void init3(String serverUrl, RequestInterceptor requestInterceptor, Interceptor streamingLoggingInterceptor) {
		final GsonBuilder builder = new GsonBuilder();
		// BooleanSerializer becomes the Gson adapter for Boolean, used by the GsonConverter below
		// for request and response bodies.
		builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
		Gson gson = builder.create();

		// The connect timeout is 1 minute, the read timeout 3 minutes and the write timeout 15
		// seconds; the application's logging interceptor is added as an application interceptor,
		// so it sees every call made through this client.
		okHttpClient=new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(3, TimeUnit.MINUTES).writeTimeout(15, TimeUnit.SECONDS).addInterceptor(streamingLoggingInterceptor).build();

		// Ok3Client adapts the OkHttp 3 client to Retrofit 1's client interface. Retrofit's own
		// log level is NONE, so any request logging comes from the OkHttp interceptor.
		// requestInterceptor runs on every service call.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setRequestInterceptor(requestInterceptor)
				.setEndpoint(serverUrl)
				.setLog(new AndroidLog("RetrofitAPI"))
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setClient(new Ok3Client(okHttpClient))
				.setConverter(new GsonConverter(gson))
				.build();
		// Retrofit generates the implementation from the PreviewAPIService annotations; because
		// apiService is assigned last, it stays null if any step above throws.
		apiService = restAdapter.create(PreviewAPIService.class);
	}
	

	/**
	 * Returns a raw ResponseCallback typed as APICallback<T>, so the compiler does not check that
	 * results match T. The wrapper keeps this instance to reach the application's error screens.
	 */
	private <T extends ServerResponse> APICallback<T> wrapCallback(final BaseCallback<T> callback) {
		return new ResponseCallback(this, callback);
	}
}
