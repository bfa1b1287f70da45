/*
 * Declares every call the app makes to its server. Most calls return nothing and hand a response
 * model or an ApiError to a BaseCallback, while getMessagesByIds, getInbox and getAvatarList
 * return their response to the caller. CheckMateApp.getApiInterface picks the implementation from
 * the settings' preview mode on each call, so an instance kept across a switch to or from preview
 * keeps talking to the API it was picked for. RequestResult carries the outcome of a request made
 * outside Retrofit.
 */
package com.pelteza.api;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.AccountFinalizeResponse;
import com.pelteza.api.response.AppRatingResponse;
import com.pelteza.api.response.BlockUserResponse;
import com.pelteza.api.response.CheckPhoneResponse;
import com.pelteza.api.response.DeleteProfileImageResponse;
import com.pelteza.api.response.CitySuggestionsResponse;
import com.pelteza.api.response.CloseChatResponse;
import com.pelteza.api.response.CloudCategoriesResponse;
import com.pelteza.api.response.CloudPeopleResponse;
import com.pelteza.api.response.CloudUpdatesResponse;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.api.response.DeleteAccountResponse;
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
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.ProfessionsParsingResult;

import java.util.HashMap;
import java.util.List;

import retrofit.mime.TypedFile;

/**
 * The app's server API. DefaultApiImpl talks to the main API, PreviewApiImpl to the preview ("demo") API.
 */
public interface ApiInterface {

    /**
     * Outcome of a request run outside Retrofit (RequestTask): either the response or the error.
     */
    class RequestResult {
        /**
         * Set only by the first constructor; it stays null when the request failed.
         */
        public ServerResponse result;
        /**
         * Set only by the second constructor; a null error means result holds the response, so
         * this field is the one to test.
         */
        public ApiError error;

        public RequestResult(ServerResponse result) {
            this.result = result;
        }

        public RequestResult(ApiError error) {
            this.error = error;
        }
    }

    /**
     * First step of the phone sign-up; step 2 then takes the same phone together with a hash and
     * the SMS code.
     */
    void registerStep1(String phone, String lang, String country, BaseCallback<RegisterStep1Response> callback);

    /**
     * Its RegisterStep2Response carries the authtoken, userId, limits and API base URL that
     * CheckMateApp.saveRegistrationResponse and onPreviewRegisterSuccess store.
     */
    void registerStep2(String phone, String hash, String smsCode, String lang,
                       String deviceId, String country, BaseCallback<RegisterStep2Response> callback);

    void getAllProfessions(int revision, BaseCallback<GetAllProfessionsResponse> callback);

    void getFields(BaseCallback<GetFieldsResponse> callback);

    void getProfessions(String ids, BaseCallback<GetProfessionsResponse> callback);

    void updateProfile(BaseCallback<UpdateProfileResponse> callback);

    /**
     * One of the calls that take the session (authToken, userId) as arguments; coordinates travel
     * here as Strings, while locateCity takes doubles.
     */
    void updateContacts(String authToken, long userId, String longitude, String latitude, String phones,
                         BaseCallback<UpdateContactsResponse> callback);

    /**
     * Takes the parsed professions as a list of objects, unlike getProfessions, whose ids arrive
     * as a single String.
     */
    void recommendProfessions(List<ProfessionsParsingResult> professions, BaseCallback<RecommendedProfessionsResponse> callback);

    void updateGcmId(String pushToken, BaseCallback<UpdateGCMIdResponse> callback);

    void deleteAccount(String phone, BaseCallback<DeleteAccountResponse> callback);

    void ping(String lat, String lon, int updateCloud, BaseCallback<PingResponse> callback);

    /**
     * CheckMateApp.refreshLanguagePack calls this with "en" and the account's language, then
     * downloads the response's profile language pack when it has one.
     */
    void init(String langLocale, String langProfile, BaseCallback<InitResponse> callback);

    void searchByQuery(String query, int page, BaseCallback<SearchResponse> callback);

    void getLanguages(BaseCallback<GetLanguagesResponse> callback);

    void getSearchSuggestions(String keyword, BaseCallback<SearchSuggestionsResponse> callback);

    /**
     * getDetailsByKey, getDetailsByKeys, getDetailsById, getDetailsByTag and fetchDetails all
     * deliver the same DetailsRequest model.
     */
    void getDetailsByKey(long connectionId, String msg, BaseCallback<DetailsRequest> callback);

    void getDetailsByKeys(long connectionId, String msg, String searchTerm, BaseCallback<DetailsRequest> callback);

    void getAllMessages(long connectionId, BaseCallback<GetAllMessagesResponse> callback);

    void getNewRequests(BaseCallback<RequestsNewResponse> callback);

    void sendChatMessage(long connectionId, String msg, BaseCallback<SendChatMessageResponse> callback);

    void getDetailsById(long connectionId, BaseCallback<DetailsRequest> callback);

    void blockUser(long userId, BaseCallback<BlockUserResponse> callback);

    void unblockUser(long userId, BaseCallback<BlockUserResponse> callback);

    void deleteRequest(long connectionId, BaseCallback<DeleteRequestResponse> callback);

    /**
     * connectionId is a String here, unlike the long used by the other connection calls, and
     * notifyBySms and shareFullName are ints rather than booleans.
     */
    void fetchDetails(String connectionId, String number, String name, String msg,
                      int notifyBySms, int shareFullName, BaseCallback<DetailsRequest> callback);

    void getReviews(long connId, int page, BaseCallback<GetReviewsResponse> callback);

    void getDetailsByTag(long connectionId, int rating, String review, BaseCallback<DetailsRequest> callback);

    void closeChat(long connectionId, BaseCallback<CloseChatResponse> callback);

    /**
     * Returns the response itself instead of passing it to a callback; the local ids are sent as
     * one String.
     */
    GetMessagesByIdsResponse getMessagesByIds(long connectionId, String localIds);

    void setLastReadMessage(long connectionId, String newRequest, String requestAccepted, String requestRated,
                            String localId, BaseCallback<SetLastReadMessageResponse> callback);

    void closeConversation(long connectionId, BaseCallback<CloseChatResponse> callback);

    /**
     * The photo is sent as a Retrofit TypedFile; the answer is an UpdateProfileResponse, as for
     * updateProfile and updateProfileDetails.
     */
    void uploadProfileImage(String authToken, long userId, TypedFile image, BaseCallback<UpdateProfileResponse> callback);

    /**
     * userId is a String here, while the other calls that take the session use a long.
     */
    void updateProfileDetails(String authToken, String userId, String lang, BaseCallback<UpdateProfileResponse> callback);

    /**
     * loadInbox delivers the page to a callback; getInbox below returns the same response type
     * directly.
     */
    void loadInbox(int page, BaseCallback<GetInboxResponse> callback);

    GetInboxResponse getInbox(int page);

    void getCloudCategories(String crc32, BaseCallback<CloudCategoriesResponse> callback);

    /**
     * search looks up by profession id and page, searchByQuery by free text and page; both answer
     * with SearchResponse.
     */
    void search(int pageNum, long professionId, BaseCallback<SearchResponse> callback);

    void checkPhone(String phone, BaseCallback<CheckPhoneResponse> callback);

    void getCloudPeople(BaseCallback<CloudPeopleResponse> callback);

    void getResources(BaseCallback<GetResourcesResponse> callback);

    void getPeopleUpdates(String crc32, BaseCallback<PeopleUpdatesResponse> callback);

    void getCloudUpdates(String crc32, BaseCallback<CloudUpdatesResponse> callback);

    /**
     * fetchAvatarList delivers to a callback; getAvatarList below returns the same response type
     * directly.
     */
    void fetchAvatarList(BaseCallback<GetAvatarListResponse> callback);

    GetAvatarListResponse getAvatarList();

    void setAvatar(String authToken, long userId, long avatarId, BaseCallback<SetAvatarResponse> callback);

    void deleteProfileImage(BaseCallback<DeleteProfileImageResponse> callback);

    void finalizeAccount(BaseCallback<AccountFinalizeResponse> callback);

    /**
     * uploadProfessions sends a whole list, while updateProfessions below changes one professionId
     * with its contact number and name; both answer with ProfessionsUpdateResponse.
     */
    void uploadProfessions(String authToken, long userId, List<ProfessionToUpload> professions,
                           BaseCallback<ProfessionsUpdateResponse> callback);

    void updateProfessions(String authToken, long userId, long professionId, String contactNumber, String contactName,
                           BaseCallback<ProfessionsUpdateResponse> callback);

    void saveUserName(String authToken, long userId, String userName, BaseCallback<SaveUserNameResponse> callback);

    void getMostPopular(BaseCallback<MostPopularResponse> callback);

    void getBlockedUsers(BaseCallback<GetBlockedUsersResponse> callback);

    void rateApp(String status, BaseCallback<AppRatingResponse> callback);

    void sendFeedback(String authToken, long userId, String text, String version, BaseCallback<SendFeedbackResponse> callback);

    void getCitySuggestions(String country, String keyword, BaseCallback<CitySuggestionsResponse> callback);

    void updateCity(long cityId, BaseCallback<UpdateCityResponse> callback);

    void locateCity(double lat, double lon, BaseCallback<LocateCityResponse> callback);

    void getDashboard(BaseCallback<DashboardResponse> callback);

    <T extends ServerResponse> void sendRequest(String url, HashMap<String, String> params, Class<T> clazz, BaseCallback<T> callback);

    void clearCache();
}
