/*
 * Declares the client's HTTP API as a Retrofit interface, which Retrofit implements as a proxy at
 * runtime. Each method maps to one relative URL: @Path values fill {placeholders} in the path,
 * @Query values are appended to the query string, @Field values form a form-encoded body, and
 * @Part values form a multipart body. Methods whose last parameter is a callback return void and
 * deliver the parsed response through that callback. Methods that return a response type block the
 * calling thread until the body is parsed, and fail by throwing instead of by callback, so they
 * must not run on a thread that cannot block. Several endpoints are declared twice, once
 * asynchronously and once synchronously, or with different field sets. Retrofit picks no overload
 * itself; the Java compiler chooses one from the arguments at each call site.
 */
package com.pelteza.api;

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
import com.pelteza.api.response.SetAvatarResponse;
import com.pelteza.api.response.SetLastReadMessageResponse;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.api.response.UpdateContactsResponse;
import com.pelteza.api.response.UpdateGCMIdResponse;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.ProfessionsParsingResult;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface CheckMateAPIService {

	@GET("/account/finalize")
	void finalizeRegistration(APICallback<AccountFinalizeResponse> cb);

	@GET("/data/categories")
	void getFields(APICallback<GetFieldsResponse> cb);

	/**
	 * Asynchronous twin of getCloudProfessionsSync. Both hit the same URL, so a change to the path
	 * must be made in both.
	 */
	@GET("/cloud/professions/bycategoryid/{categoryid}")
	void getCloudProfessions(@Path("categoryid") long categoryId, APICallback<GetProfessionsResponse> cb);
	
	@GET("/cloud/professions/bycategoryid/{categoryid}")
	GetProfessionsResponse getCloudProfessionsSync(@Path("categoryid") long categoryId);

	/**
	 * The caller builds the ids string, and it is inserted as one path segment, so it must already
	 * have the format the server parses.
	 */
	@GET("/data/professions/{ids}")
	void getProfessionsById(@Path("ids") String ids, APICallback<GetProfessionsResponse> cb);

	@GET("/cloud/professions/mostpopular")
	void getMostPopular(APICallback<MostPopularResponse> cb);

	@GET("/users/checkphone/{phone}")
	void checkPhone(@Path("phone") String phone, APICallback<CheckPhoneResponse> cb);

	/**
	 * Both login overloads send the identical GET. Java selects between them by the static type of
	 * the callback argument passed.
	 */
	@GET("/account/login")	
	void login(@Query("phone") String phone, Callback<LoginResponse> cb);

	@GET("/account/login")
	void login(@Query("phone") String phone, BaseCallback<LoginResponse> cb);

	@GET("/account/delete")
	void deleteAccount(@Query("phone") String phone, APICallback<DeleteAccountResponse> cb);

	/**
	 * Blocking variant of updateContacts with the same five form fields. Coordinates travel as
	 * strings under the keys "long" and "lat", so the caller controls their formatting.
	 */
	@FormUrlEncoded
	@POST("/account/contacts/update")
	UpdateContactsResponse updateContactsSync(@Field("authtoken") String phone, @Field("userid") long userId, @Field("long") String longitude, @Field("lat") String latitude, @Field("phones") String phones);

	@FormUrlEncoded
	@POST("/account/contacts/update")
	void updateContacts(@Field("authtoken") String phone, @Field("userid") long userId, @Field("long") String longitude, @Field("lat") String latitude, @Field("phones") String phones, APICallback<UpdateContactsResponse> cb);

	/**
	 * registerStep1 and registerStep2 post to the same URL. The server can only tell them apart by
	 * which fields arrive, so step 2's hash and smscode fields must not be dropped.
	 */
	@FormUrlEncoded
	@POST("/account/register")
	void registerStep1(@Field("phone") String phone, @Field("lang") String lang, @Field("country") String country, APICallback<RegisterStep1Response> cb);

	@FormUrlEncoded
	@POST("/account/register")
	void registerStep2(@Field("phone") String phone, @Field("hash") String hash, @Field("smscode") String smsCode, @Field("lang") String lang, @Field("deviceid") String deviceId, @Field("country") String country, APICallback<RegisterStep2Response> cb);

	@GET("/account/avatar/list")
	void getAvatarList(APICallback<GetAvatarListResponse> cb);

	@GET("/account/avatar/list")
	GetAvatarListResponse getAvatarListSync();

	/**
	 * The value in the parameter named phone is sent under the form key authtoken, as in the other
	 * authenticated POSTs here.
	 */
	@FormUrlEncoded
	@POST("/account/professions/add")
	void addProfession(@Field("authtoken") String phone, @Field("userid") long userId, @Field("professionid") long professionId, @Field("contactnumber") String contactNumber, @Field("contactname") String contactName, APICallback<ProfessionsUpdateResponse> cb);

	/**
	 * Multipart upload: the image travels as a file part named profileImage, next to the token and
	 * user id parts.
	 */
	@Multipart
	@POST("/account/avatar/upload")	
	void uploadUserPhoto(@Part("authtoken") String phone, @Part("userid") long userId, @Part("profileImage") TypedFile image, APICallback<UpdateProfileResponse> cb);

	@GET("/account/settings/")
	void getProfile(APICallback<UpdateProfileResponse> cb);

	@FormUrlEncoded
	@POST("/account/settings/update")
	void updateProfile(@Field("authtoken") String phone, @Field("userid") String userId, @Field("profids") String profids, @Field("showfullname") String showfullname, APICallback<UpdateProfileResponse> cb);

	@FormUrlEncoded
	@POST("/account/professions/update")
	void updateProfessions(@Field("authtoken") String phone, @Field("userid") long userId, @Field("profession[]") List<ProfessionToUpload> profession, APICallback<ProfessionsUpdateResponse> cb);

	@FormUrlEncoded
	@POST("/account/settings/update")
	void updateProfileName(@Field("authtoken") String phone, @Field("userid") long userId, @Field("fullname") String userName, @Field("showfullname") String showFullName, APICallback<UpdateProfileResponse> cb);

	@GET("/account/avatar/delete")
	void deleteProfileImage(APICallback<DeleteProfileImageResponse> cb);

	/**
	 * Mixes a path value with form fields. The avatar id selects the URL, while the token and user
	 * id go in the body.
	 */
	@FormUrlEncoded
	@POST("/account/avatar/set/{id}")
	void setUserAvatar(@Field("authtoken") String auth, @Field("userid") long userId, @Path("id") long avatarId, APICallback<SetAvatarResponse> cb);

	/**
	 * Same list expansion as updateProfessions: one "fc[]" field per parsed result, sent without
	 * the token fields the other account POSTs carry.
	 */
	@FormUrlEncoded
	@POST("/account/professions/recommended")
	void getRecommendedProfessions(@Field("fc[]") List<ProfessionsParsingResult> parsedFields, APICallback<RecommendedProfessionsResponse> cb);

	@FormUrlEncoded
	@POST("/requests/{id}/messages/new")
	void sendMessage(@Path("id") long connectionId, @Field("msg") String message, APICallback<SendChatMessageResponse> cb);

	@GET("/requests/{id}/close")
	void closeChat(@Path("id") long connectionId, APICallback<CloseChatResponse> cb);

	/**
	 * Opening a chat reuses the CloseChatResponse type as its result.
	 */
	@GET("/requests/{id}/open/")
	void openChat(@Path("id") long connectionId, APICallback<CloseChatResponse> cb);

	/**
	 * Page number is a query parameter. getRequestsSync below is the blocking form of the same
	 * call.
	 */
	@GET("/requests/all")
	void getRequests(@Query("pagenum") int page, APICallback<GetInboxResponse> cb);

	@GET("/requests/all")
	GetInboxResponse getRequestsSync(@Query("pagenum") int page);

	@GET("/requests/all/new")
	void getNewRequests(APICallback<RequestsNewResponse> cb);

	@GET("/requests/{id}/messages")
	void getAllChatMessages(@Path("id") long connectionId, APICallback<GetAllMessagesResponse> cb);
	
	/**
	 * The localids string becomes a single path segment after the request id. The next declaration
	 * is the blocking overload of the same URL.
	 */
	@GET("/requests/{id}/messages/{localids}")
	void getChatMessagesByIds(@Path("id") long connectionId, @Path("localids") String localIds, APICallback<GetMessagesByIdsResponse> cb);

	@GET("/requests/{id}/messages/{localids}")
	GetMessagesByIdsResponse getChatMessagesByIds(@Path("id") long connectionId, @Path("localids") String localIds);

	@GET("/requests/{id}/delete")
	void deleteRequest(@Path("id") long connectionId, APICallback<DeleteRequestResponse> cb);

	@GET("/requests/{id}/info")
	void getRequestInfo(@Path("id") long connectionId, APICallback<DetailsRequest> cb);

	@FormUrlEncoded
	@POST("/app/feedback/send")
	void sendFeedback(@Field("authtoken") String phone, @Field("userid") long userId, @Field("text") String text, @Field("version") String version, @Field("platform") String platform, APICallback<SendFeedbackResponse> cb);

	@FormUrlEncoded
	@POST("/app/feedback/status")
	void appRating(@Field("status") String status, APICallback<AppRatingResponse> cb);

	/**
	 * All four flags are String query values. Any passed as null are left out of the URL rather
	 * than sent empty.
	 */
	@GET("/requests/{id}/messages/setlastread")
	void setLastReadMessage(@Path("id") long connectionId, @Query("newrequest") String newRequest, @Query("requestaccepted") String requestAccepted, @Query("requestrated") String requestRated, @Query("localid") String localId, APICallback<SetLastReadMessageResponse> cb);

	@GET("/users/blocked")
	void getBlockedUsers(APICallback<GetBlockedUsersResponse> cb);

	@GET("/app/resources")
	void getResources(APICallback<GetResourcesResponse> cb);

	/**
	 * Rating and review text go in the query string of a GET. The updated request details come
	 * back as a DetailsRequest.
	 */
	@GET("/requests/{id}/rate")
	void rateRequest(@Path("id") long connectionId, @Query("rating") int rating, @Query("review") String review, APICallback<DetailsRequest> cb);

	@FormUrlEncoded
	@POST("/account/name/update")
	void saveUserName(@Field("authtoken") String phone, @Field("userid") long userId, @Field("fullname") String userName, APICallback<SaveUserNameResponse> cb);

	/**
	 * The caller passes a revision number, letting the server decide what to return relative to
	 * it.
	 */
	@GET("/data/professions")
	void getAllProfessions(@Query("revision") int revision, APICallback<GetAllProfessionsResponse> cb);

	@GET("/requests/reviews/{connid}")
	void getReviews(@Path("connid") long userId, @Query("pagenum") int page, APICallback<GetReviewsResponse> cb);

	@GET("/getprofessionsuggesions")
	void suggestProfessions(@Query("keyword") String keyword, APICallback<GetProfessionsResponse> cb);
	
	/**
	 * Coordinates are doubles here, converted to their default string form, whereas ping takes
	 * them as strings.
	 */
	@GET("/account/city/locate")
	void locateCity(@Query("lat") double lat, @Query("long") double lon, APICallback<LocateCityResponse> cb);

	@GET("/users/{id}/block")
	void blockUser(@Path("id") long userId, APICallback<BlockUserResponse> cb);

	@GET("/users/{id}/unblock")
	void unblockUser(@Path("id") long userId, APICallback<BlockUserResponse> cb);

	@FormUrlEncoded
	@POST("/account/city/update")
	void updateCity(@Field("cityid") long cityId, APICallback<UpdateCityResponse> cb);

	/**
	 * updateCloud is sent as an int query value alongside the string coordinates.
	 */
	@GET("/app/ping")
	void ping(@Query("lat") String lat, @Query("long") String lon, @Query("updatecloud") int updateCloud, APICallback<PingResponse> cb);

	@GET("/app/dashboard")
	void dashboard(APICallback<DashboardResponse> cb);

	@GET("/app/init")
	void init(@Query("langlocale") String lang, @Query("langprofile") String profile, APICallback<InitResponse> cb);

	@GET("/app/languages/")
	void getLanguages(APICallback<GetLanguagesResponse> cb);

	@GET("/account/city/suggestions")
	void getCitySuggestions(@Query("country") String country, @Query("keyword") String keyword, APICallback<CitySuggestionsResponse> cb);

	@GET("/app/search")
	void search(@Query("keyword") String keyword, @Query("pagenum") int pageNum, APICallback<SearchResponse> cb);

	@GET("/app/search/suggestions")
	void getSearchSuggestions(@Query("keyword") String keyword, APICallback<SearchSuggestionsResponse> cb);

	@FormUrlEncoded
	@POST("/account/settings/update")
	void updateProfileLanguage(@Field("authtoken") String phone, @Field("userid") String userId, @Field("lang") String lang, APICallback<UpdateProfileResponse> cb);
	
	@FormUrlEncoded
	@POST("/account/push/update")
	void pushUpdate(@Field("pushtype") String type, @Field("pushtoken") String pushToken, APICallback<UpdateGCMIdResponse> cb);

	/**
	 * Parameter order differs from search: page number first, then the profession id that fills
	 * the path.
	 */
	@GET("/app/search/byprofessionid/{professionid}")
	void searchByProfId(@Query("pagenum") int pageNum, @Path("professionid") long id, APICallback<SearchResponse> cb);

	@GET("/cloud/people/all")
	void getAllCloudPeople(APICallback<CloudPeopleResponse> cb);

	/**
	 * getPeopleUpdates, getCloudCategories and getCloudUpdates each pass the caller's crc32 string
	 * as a query value.
	 */
	@GET("/cloud/people/updates")
	void getPeopleUpdates(@Query("crc32") String crc32, APICallback<PeopleUpdatesResponse> cb);

	@GET("/cloud/categories")
	void getCloudCategories(@Query("crc32") String crc32, APICallback<CloudCategoriesResponse> cb);

	@GET("/cloud/categories/updates")
	void getCloudUpdates(@Query("crc32") String crc32, APICallback<CloudUpdatesResponse> cb);

	/**
	 * Unlike the other /requests/{id} methods, the connection id here is a String. notifyBySms and
	 * shareFullName are sent as ints.
	 */
	@GET("/requests/{id}/sendcontactnumber")
	void sendContactNumber(@Path("id") String connectionId, @Query("contactnumber") String number, @Query("contactname") String name, @Query("msg") String msg, @Query("contactnotifiedbysms") int notifyBySms, @Query("sharefullname") int shareFullName, APICallback<DetailsRequest> cb);

	/**
	 * Full form of sendRequest, including the search term. The overload below sends the same GET
	 * without the searchterm parameter.
	 */
	@GET("/requests/new")
	void sendRequest(@Query("connid") long connectionId, @Query("msg") String msg, @Query("searchterm") String searchTerm, APICallback<DetailsRequest> cb);

	@GET("/requests/new")
	void sendRequest(@Query("connid") long connectionId, @Query("msg") String msg, APICallback<DetailsRequest> cb);

}
