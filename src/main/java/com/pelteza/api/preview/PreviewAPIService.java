/*
 * Declares the service's HTTP endpoints as a Retrofit 1 interface, from which Retrofit builds a
 * working client at runtime by reading each method's annotations. Each argument goes where its
 * annotation says: Path fills a {name} placeholder in the URL, Query adds a query-string pair,
 * Field adds a pair to a FormUrlEncoded body and Part adds a section to a Multipart body. Methods
 * ending in an APICallback return void and deliver their result through that callback. Methods
 * without one return the parsed response and block the calling thread. Several paths are declared
 * more than once, pairing an asynchronous with a blocking form or sending different form fields.
 */
package com.pelteza.api.preview;

import com.pelteza.api.APICallback;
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

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit reports a failed call as a RetrofitError: blocking methods throw it and asynchronous
 * ones pass it to the callback, and ApiErrorUtils.fromRetrofitError turns it into an ApiError. A
 * List given to a Field, as with fc[] or profession[], is sent as one form pair per element, each
 * written with its toString value.
 */
public interface PreviewAPIService {

    //CHECK PHONE
    @GET("/users/checkphone/{phone}")
    void checkPhone(@Path("phone") String phone, APICallback<CheckPhoneResponse> callback);

    //REGISTER STEP 1
    @FormUrlEncoded
    @POST("/demo/account/register")
    void registerStep1(@Field("deviceid") String devId,
                       @Field("lang") String lang,
                       @Field("country") String country,
                       APICallback<RegisterStep2Response> callback);


    //INIT
    @GET("/demo/app/init")
    void init(@Query("langlocale") String langLocale,
              @Query("langprofile") String langProfile,
              APICallback<InitResponse> callback);

    //GET LANGUAGES
    @GET("/app/languages/")
    void getLanguages(APICallback<GetLanguagesResponse> callback);



    //SEARCH SUGGESTIONS
    @GET("/demo/app/search/suggestions")
    void getSearchSuggestions(@Query("keyword") String data,
                              APICallback<SearchSuggestionsResponse> callback);

    //GET MOST POPULAR
    @GET("/demo/cloud/professions/mostpopular")
    void getMostPopular(APICallback<MostPopularResponse> callback);

    // GET FIELDS
    @GET("/demo/data/categories")
    void getFields(APICallback<GetFieldsResponse> callback);

    // GET PROFESSIONS BY ID
    @GET("/demo/data/professions/{ids}")
    void getProfessionsById(@Path("ids") String ids,
                            APICallback<GetProfessionsResponse> callback);

    // SUGGEST PROFESSIONS
    @GET("/getprofessionsuggesions")
    void suggestProfessions(@Query("keyword") String keyword,
                            APICallback<GetProfessionsResponse> callback);

    //CM CLOUD GET CATEGORIES
    @GET("/demo/cloud/categories")
    void getCloudCategories(@Query("crc32") String crc32,
                            APICallback<CloudCategoriesResponse> apiCallback);


    //CM CLOUD GET PROFESSIONS
    @GET("/cloud/professions/bycategoryid/{categoryid}")
    GetProfessionsResponse getCloudProfessionsSync(@Path("categoryid") long categoryid);

    //CM CLOUD GET PROFESSIONS
    @GET("/demo/cloud/professions/bycategoryid/{categoryid}")
    void getCloudProfessions(@Path("categoryid") long categoryId,
                          APICallback<GetProfessionsResponse> apiCallback);

    //CLOUD - CATEGORIES UPDATE
    @GET("/demo/cloud/categories/updates")
    void getCloudUpdates(@Query("crc32") String crc32,
                         APICallback<CloudUpdatesResponse> apiCallback);


    //CLOUD PEOPLE GET ALL
    @GET("/demo/cloud/people/all")
    void getAllCloudPeople(APICallback<CloudPeopleResponse> apiCallback);

    //CLOUD - PEOPLE UPDATES
    @GET("/demo/cloud/people/updates")
    void getPeopleUpdates(@Query("crc32") String crc32,
                          APICallback<PeopleUpdatesResponse> apiCallback);

    // SEARCH
    @GET("/demo/app/search")
    void search(@Query("keyword") String keyword,
                @Query("pagenum") int pageNum,
                APICallback<SearchResponse> callback);

    // GET REVIEWS
    @GET("/demo/requests/reviews/{connid}")
    void getReviews(@Path("connid") long connid,
                    @Query("pagenum") int pageNum,
                    APICallback<GetReviewsResponse> callback);

    // SEARCH BY PROF ID
    @GET("/demo/app/search/byprofessionid/{professionid}")
    void searchByProfId(@Query("pagenum") int pageNum,
                        @Path("professionid") long profId,
                        APICallback<SearchResponse> callback);


    // GET RECOMMENDED PROFESSIONS
    @FormUrlEncoded
    @POST("/demo/account/professions/recommended")
    void getRecommendedProfessions(@Field("fc[]") List<ProfessionsParsingResult> data,
                                   APICallback<RecommendedProfessionsResponse> callback);


    // GET ALL PROFESSIONS
    @GET("/demo/data/professions")
    void getAllProfessions(@Query("revision") int revision,
                            APICallback<GetAllProfessionsResponse> callback);

    //GET USER PROFILE
    @GET("/account/settings/")
    void getProfile(APICallback<UpdateProfileResponse> callback);

    // UPDATE USER PROFILE
    @FormUrlEncoded
    @POST("/account/settings/update")
    void updateProfile(@Field("authtoken") String authToken,
                       @Field("userid") String userId,
                       @Field("profids") String profids,
                       @Field("showfullname") String showFullName,
                       APICallback<UpdateProfileResponse> callback);

    // UPDATE USER LANGUAGE
    @FormUrlEncoded
    @POST("/account/settings/update")
    void updateProfileLanguage(@Field("authtoken") String authToken,
                               @Field("userid") String userId,
                               @Field("lang") String lang,
                               APICallback<UpdateProfileResponse> callback);

    // UPDATE PROFILE NAME
    @FormUrlEncoded
    @POST("/account/settings/update")
    void updateProfileName(@Field("authtoken") String authToken,
                           @Field("userid") long userId,
                           @Field("fullname") String fullName,
                           @Field("showfullname") String showFullName,
                           APICallback<UpdateProfileResponse> callback);

    // UPLOAD AVATAR
    @Multipart
    @POST("/account/avatar/upload")
    void uploadUserPhoto(@Part("authtoken") String authToken,
                         @Part("userid") long userId,
                         @Part("profileImage") TypedFile file,
                         APICallback<UpdateProfileResponse> callback);


    //DELETE AVATAR
    @GET("/account/avatar/delete")
    void deleteProfileImage(APICallback<DeleteProfileImageResponse> callback);

    //UPDATE CONTACTS
    @FormUrlEncoded
    @POST("/demo/account/contacts/update")
    UpdateContactsResponse updateContactsSync(@Field("authtoken") String authToken,
                                          @Field("userid") long userId,
                                          @Field("long") String lng,
                                          @Field("lat") String lat,
                                          @Field("phones") String phones);

    //UPDATE CONTACTS
    @FormUrlEncoded
    @POST("/demo/account/contacts/update")
    void updateContacts(@Field("authtoken") String authToken,
                                              @Field("userid") long userId,
                                              @Field("long") String lng,
                                              @Field("lat") String lat,
                                              @Field("phones") String phones,APICallback<UpdateContactsResponse> callback);

    //UPDATE CITY
    @FormUrlEncoded
    @POST("/demo/account/city/update")
    void updateCity(@Field("cityid") long id, APICallback<UpdateCityResponse> callback);

    //UPDATE PROFESSIONS
    @FormUrlEncoded
    @POST("/account/professions/update")
    void updateProfessions(@Field("authtoken") String authtoken,
                           @Field("userid") long userId,
                           @Field("profession[]") List<ProfessionToUpload> professions,
                           APICallback<ProfessionsUpdateResponse> callback);

    //ADD PROFESSION
    @FormUrlEncoded
    @POST("/account/professions/add")
    void addProfession(@Field("authtoken") String authtoken,
                       @Field("userid") long userId,
                       @Field("professionid") long profId,
                       @Field("contactnumber") String contactniumber,
                       @Field("contactname") String contactName,
                       APICallback<ProfessionsUpdateResponse> callback);

    //SAVE USER NAME
    @FormUrlEncoded
    @POST("/account/name/update")
    void saveUserName(@Field("authtoken") String authToken,
                      @Field("userid") long userId,
                      @Field("fullname") String userName,
                      APICallback<SaveUserNameResponse> callback);


    //SEND FEEDBACK
    @FormUrlEncoded
    @POST("/app/feedback/send")
    void sendFeedback(@Field("authtoken") String authToken,
                      @Field("userid") long userId,
                      @Field("text") String text,
                      @Field("version") String version,
                      @Field("platform") String osVersion,
                      APICallback<SendFeedbackResponse> callback);

    /**
     * Sends only the status string as a form field. Retrofit requires a FormUrlEncoded method to
     * have at least one Field, which this single parameter satisfies.
     */
    @FormUrlEncoded
    @POST("/app/feedback/status")
    void appRating(@Field("status") String status,
                   APICallback<AppRatingResponse> callback);


    // GET REQUEST INFO
    @GET("/requests/{id}/info")
    void getRequestInfo(@Path("id") long id, APICallback<DetailsRequest> callback);


    // SEND REQUEST
    @GET("/requests/new")
    void sendRequest(@Query("connid") long userId,
                     @Query("msg") String comment,
                     APICallback<DetailsRequest> callback);

    // SEND REQUEST
    @GET("/requests/new")
    void sendRequest(@Query("connid") long userId,
                     @Query("msg") String comment,
                     @Query("searchterm") String searchterm,
                     APICallback<DetailsRequest> callback);

    // DELETE REQUEST
    @GET("/requests/{id}/delete")
    void deleteRequest(@Path("id") long id, APICallback<DeleteRequestResponse> callback);

    // GET CITY SUGGESTIONS
    @GET("/demo/account/city/suggestions")
    void getCitySuggestions(@Query("country") String country,
                            @Query("keyword") String data,
                            APICallback<CitySuggestionsResponse> callback);

    //LOCATE CITY
    @GET("/demo/account/city/locate")
    void locateCity(@Query("lat") double latitude,
                    @Query("long") double longitude,
                    APICallback<LocateCityResponse> callback);


    /**
     * Asynchronous twin of getAvatarListSync: both request the same path and parse the reply into
     * GetAvatarListResponse.
     */
    @GET("/demo/account/avatar/list")
    void getAvatarList(APICallback<GetAvatarListResponse> callback);

    /**
     * Latitude and longitude are passed as strings and sent verbatim under the keys lat and long.
     * locateCity takes doubles for the same keys. updateCloud is sent as decimal text, so 1
     * becomes updatecloud=1.
     */
    @GET("/demo/app/ping")
    void ping(@Query("lat") String lat,
                          @Query("long") String lng,
                          @Query("updatecloud") int updateCloud,
                          APICallback<PingResponse> callback);

    //GET AVATAR LIST
    @GET("/demo/account/avatar/list")
    GetAvatarListResponse getAvatarListSync();

    //SET AVATAR
    @FormUrlEncoded
    @POST("/account/avatar/set/{id}")
    void setUserAvatar(@Field("authtoken") String authToken,
                       @Field("userid") long userId,
                       @Path("id") long id,
                       APICallback<SetAvatarResponse> apiCallback);


    //FINALIZE REGISTRATION
    @GET("/account/finalize")
    void finalizeRegistration(APICallback<AccountFinalizeResponse> callback);

    /**
     * Takes no request data; the reply is parsed into GetResourcesResponse.
     */
    @GET("/demo/app/resources")
    void getResources(APICallback<GetResourcesResponse> callback);

    //DELETE ACCOUNT
    @GET("/account/delete")
    void deleteAccount(@Query("phone") String userPhone, APICallback<DeleteAccountResponse> callback);

    //PUSH UPDATE
    @FormUrlEncoded
    @POST("/demo/account/push/update")
    void pushUpdate(@Field("pushtype") String type, @Field("pushtoken") String token, APICallback<UpdateGCMIdResponse> callback);

    /**
     * The id is written into the path, so id 42 requests /requests/42/close. closeChat and
     * openChat share CloseChatResponse as their reply type.
     */
    @GET("/requests/{id}/close")
    void closeChat(@Path("id") long id, APICallback<CloseChatResponse> callback);

    /**
     * Uses the same id-in-path pattern as closeChat, but the path ends with a slash, and that
     * slash is part of the request.
     */
    @GET("/requests/{id}/open/")
    void openChat(@Path("id") long id, APICallback<CloseChatResponse> callback);

    /**
     * blockUser and unblockUser differ only in the last path segment and share BlockUserResponse.
     */
    @GET("/users/{id}/block")
    void blockUser(@Path("id") long id, APICallback<BlockUserResponse> callback);

    @GET("/users/{id}/unblock")
    void unblockUser(@Path("id") long id, APICallback<BlockUserResponse> callback);

    /**
     * Takes no parameters; the reply is parsed into GetBlockedUsersResponse.
     */
    @GET("/users/blocked")
    void getBlockedUsers(APICallback<GetBlockedUsersResponse> callback);

    /**
     * Pages are chosen by pageNum, sent as the pagenum query value, for example pagenum=2.
     */
    @GET("/requests/all")
    void getRequests(@Query("pagenum") int pageNum, APICallback<GetInboxResponse> callback);


    /**
     * Blocking form of getRequests on the same path: it returns GetInboxResponse directly and
     * throws RetrofitError on failure instead of using a callback.
     */
    @GET("/requests/all")
    GetInboxResponse getRequestsSync(@Query("pagenum") int pageNum);

    /**
     * Requests the path under /requests/all with a trailing new segment, with no paging parameter,
     * and returns RequestsNewResponse.
     */
    @GET("/requests/all/new")
    void getNewRequests(APICallback<RequestsNewResponse> callback);


    /**
     * Takes no parameters; the reply is parsed into DashboardResponse.
     */
    @GET("/demo/app/dashboard")
    void dashboard(APICallback<DashboardResponse> callback);

    /**
     * Mixes two placements: the request id goes into the URL path, while the message text travels
     * in the form-encoded body as msg.
     */
    @FormUrlEncoded
    @POST("/requests/{id}/messages/new")
    void sendMessage(@Path("id") long id, @Field("msg") String message, APICallback<SendChatMessageResponse> callback);

    /**
     * Fetches the messages of one request by its id in the path; no paging parameter is sent.
     */
    @GET("/requests/{id}/messages")
    void getAllChatMessages(@Path("id") long id,
                            APICallback<GetAllMessagesResponse> callback);

    /**
     * The whole ids string fills the single {localids} segment and is URL-encoded by Retrofit
     * before it is inserted.
     */
    @GET("/requests/{id}/messages/{localids}")
    void getChatMessagesByIds(@Path("id") long id,
                            @Path("localids") String ids,
                            APICallback<GetMessagesByIdsResponse> apiCallback);

    /**
     * Blocking overload of the method above, with the same path and reply type. Java picks this
     * form when no callback is passed, and it throws RetrofitError on failure.
     */
    @GET("/requests/{id}/messages/{localids}")
    GetMessagesByIdsResponse getChatMessagesByIds(@Path("id") long requestId,
                                                  @Path("localids") String ids);

    /**
     * All four flags are strings sent as query values. Retrofit leaves out a query pair whose
     * value is null, so callers can send only the flags they set.
     */
    @GET("/requests/{id}/messages/setlastread")
    void setLastReadMessage(@Path("id") long id,
                            @Query("newrequest") String newRequest,
                            @Query("requestaccepted") String requestAccepted,
                            @Query("requestrated") String requestRated,
                            @Query("localid") String localId,
                            APICallback<SetLastReadMessageResponse> callback);

    /**
     * The rating goes out as decimal text, and the review goes in the query string, so it is
     * URL-encoded into the address. The reply is parsed as a DetailsRequest.
     */
    @GET("/requests/{id}/rate")
    void rateRequest(@Path("id") long requestId, @Query("rating") int rating, @Query("review") String review, APICallback<DetailsRequest> callback);

    /**
     * Parameter names differ from the wire keys: showGreetingAsSms is sent as contactnotifiedbysms
     * and showSenderName as sharefullname, both as decimal text. The request id is typed String
     * here, while the other request endpoints take a long.
     */
    @GET("/requests/{id}/sendcontactnumber")
    void sendContactNumber(@Path("id") String senderId, @Query("contactnumber") String senderContactNumber,
                           @Query("contactname") String senderContactName, @Query("msg") String message,
                           @Query("contactnotifiedbysms") int showGreetingAsSms,
                           @Query("sharefullname") int showSenderName,
                           APICallback<DetailsRequest> callback);




}
