/*
 * Drives the last registration steps as a chain of asynchronous API calls, where each success
 * callback starts the next step: save the name, upload the selected professions, finalize the
 * account, then load the dashboard. When no professions are stored, or finalizing rejects them,
 * recommended professions are fetched, written to the local database and uploaded again, which
 * re-enters the chain. A start time taken when the name save begins is kept in a field and read
 * when the dashboard arrives. Each step's failures go to a matching ProfileView callback, and
 * loading the avatar list stands apart from the chain.
 */
package com.pelteza.registation.profile;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.AccountFinalizeResponse;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.api.response.GetAvatarListResponse;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.api.response.RecommendedProfessionsResponse;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.SelectedProfession;
import com.pelteza.presenters.BasePresenter;
import com.pelteza.registation.suggestedprofessions.SuggestedProfessionsUtils;

import java.util.List;

public class ProfilePresenter extends BasePresenter {

    private static String TAG = ProfilePresenter.class.getSimpleName();

    /**
     * Receives every success and error result of the chain; it is set once in the constructor and
     * used from inside the callbacks.
     */
    ProfileView view;

    /**
     * Set when the name save starts and read when the dashboard loads, so the reported duration
     * spans the whole chain, including any recommended-profession round trips.
     */
    long requestStartTime;

    public ProfilePresenter(ProfileView view) {
        this.view = view;
    }

    public void submitUserName() {
        // Entry point of the chain; the name is read from the view at the moment of the call.
        saveUserName(view.getUserName());
    }

    //---------------------------------------------------------------------------------------------
    // Various helper method to call various API methods in a non-nested way
    //---------------------------------------------------------------------------------------------

    /**
     * 0 Step. Saves the user's name.
     * @param userName user's new name
     */
    private void saveUserName(String userName) {
        requestStartTime = System.currentTimeMillis();

        getApi().saveUserName(getSettings().getAuthToken(), getSettings().getUserIdAsLong(), userName, new BaseCallback<SaveUserNameResponse>() {
            @Override
            public void onResult(SaveUserNameResponse response) {
                // Stores the name the server returned, not the one that was sent, before moving on
                // to the professions.
                getSettings().putString("user_name", response.fullname);

                //Now uploading professions
                uploadProfessions();
            }

            @Override
            public void onError(ApiError error) {
                // Exceptions thrown here are caught and printed, as in every other callback below,
                // so they don't escape into the callback's caller.
                try {
                    view.onSaveUserNameError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 1 Step. Uploads the selected professions.
     */
    final void uploadProfessions() {
        //See whether we have selected professions and can send them
        List<ProfessionToUpload> prepared = ProfessionToUpload.fromSelectedProfessions(SelectedProfession.getAll(getDatabase()));

        // A null list from the conversion counts as no selection.
        int professionsSize = prepared == null ? 0 : prepared.size();
        if (professionsSize == 0) {
            //Use this path if no professions are selected.
            loadRecommendedProfessions();
        } else {
            //Use this if user selected professions.
            getApi().uploadProfessions(getSettings().getAuthToken(), getSettings().getUserIdAsLong(), prepared, new BaseCallback<ProfessionsUpdateResponse>() {

                @Override
                public void onResult(ProfessionsUpdateResponse response) {
                    //Move to the next step
                    finalizeAccount();
                }

                @Override
                public void onError(ApiError error) {
                    try {
                        view.onProfessionsError(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 2 Step. Finalizes the account.
     */
    public void finalizeAccount() {
        // Unlike the earlier steps, this call is given no token or user id.
        getApi().finalizeAccount(new BaseCallback<AccountFinalizeResponse>() {
            @Override
            public void onResult(AccountFinalizeResponse response) {
                // The profile is marked filled before the dashboard request is sent, so it stays
                // marked even if the dashboard then fails.
                try {
                    //Now we can set the 'activated' flag
                    getSettings().markProfileFilled();

                    //Loading the dashboard
                    loadDashboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    // Avatar codes ask the view for an avatar, profession codes restart the
                    // profession path through recommendations instead of reporting anything, and
                    // any other code goes to the general error callback.
                    if (error.getCode().equals("DELETE_AVATAR_NOT_ALLOWED") || error.getCode().equals("AVATAR_REQUIRED")) {
                        //It means user hasn't uploaded an avatar
                        view.onAvatarRequiredError(error);
                    } else if (error.getCode().equals("INSUFFICIENT_PROF_IDS") || error.getCode().equals("PROFESSION_PARAM_MISSING")) {
                        loadRecommendedProfessions();
                    } else {
                        view.onGeneralError(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads recommended professions when none are selected or the server rejected them.
     */

    final void loadRecommendedProfessions() {
        // Called with null as its first argument; the response carries ids plus
        // recommended-profession data.
        getApi().recommendProfessions(null, new BaseCallback<RecommendedProfessionsResponse>() {
            @Override
            public void onResult(RecommendedProfessionsResponse response) {
                try {
                    // The ids are resolved against the locally stored profession catalog and
                    // combined with the response data into local selections.
                    List<Long> ids = response.getIds();

                    //Now we have all the data and just convert it to a local model.
                    List<SelectedProfession> prepared = SuggestedProfessionsUtils.buildSelectedProfessions(AllProfessionsItem.findByIds(getDatabase(), ids), response.recommendedProfessions);
                    // A null result is reported as an unknown server error through the professions
                    // callback. Otherwise the old selection is cleared first, so the saved set is
                    // exactly the recommended one, which uploadProfessions then reads back from
                    // the database.
                    if (prepared != null) {
                        //Next step is to save them all to a database
                        SelectedProfession.removeAll(getDatabase());
                        SelectedProfession.save(getDatabase(), prepared);

                        //Next step is to upload them again to the server for saving into the user's profile
                        uploadProfessions();
                    } else {
                        view.onProfessionsError(ApiError.createUnknownServerError());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(ApiError error) {
                try {
                    view.onGeneralError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *
     * Loads the dashboard.
     */
    final void loadDashboard() {
        getApi().getDashboard(new BaseCallback<DashboardResponse>() {
            @Override
            public void onResult(DashboardResponse response) {
                try {
                    // Push registration is started only after the dashboard request succeeds.
                    GCMUtils.startRegistration(getApp());

                    //Saving the unread messages count.
                    getSettings().putInt("home_new_indicator", response.unreadMessages);

                    //----------------------------
                    //Saving people stories.
                    //----------------------------

                    PeopleStoriesRepository.saveStories(getDatabase(), response.peopleStories);

                    //----------------------------
                    //Marking all the prerequisites has been loaded.
                    //----------------------------
                    getSettings().putBoolean("home_loaded", true);

                    // Example: if the name save started at 1000 ms and this runs at 4500 ms, the
                    // view receives 3500.
                    long finishTime = System.currentTimeMillis();

                    view.onDashboardLoaded(finishTime - requestStartTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.onDashboardError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadAvatarList() {
        // Not part of the registration chain; it neither reads nor sets requestStartTime.
        getApi().fetchAvatarList(new BaseCallback<GetAvatarListResponse>() {
            @Override
            public void onResult(GetAvatarListResponse response) {
                // Images are prepared on the response before the view receives it.
                try {
                    //Preparing images
                    response.prepareImages();

                    view.onAvatarListLoaded(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.onAvatarListError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
