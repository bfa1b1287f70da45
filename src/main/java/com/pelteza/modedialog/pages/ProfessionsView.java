/*
 * Final page of the switch dialog: it lists the user's saved professions and uploads them when
 * asked. bindViews loads the list from the local database unless the app's global presenter is
 * still loading, in which case only a spinner is shown. submitProfessions loads the list if that
 * has not happened yet, uploads it, and on success calls finalizeAccount, which asks the activity
 * to start its switch presenter. Every failure hides the activity's progress indicator and passes
 * the error to the activity.
 */
package com.pelteza.modedialog.pages;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.adapters.ContactsProfsAdapter;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.AccountFinalizeResponse;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.comparators.SelectedProfessionsComparator;
import com.pelteza.controls.EnhancedListView;
import com.pelteza.controls.EnhancedListView.Undoable;
import com.pelteza.data.DataBaseManager;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.models.ProfessionToUpload;
import com.pelteza.models.SelectedProfession;
import com.pelteza.registation.suggestedprofessions.ContactsProfessionsView;
import com.pelteza.uiutils.AttachContactUtils.AttachNumberCallback;

import java.util.Collections;
import java.util.List;

public class ProfessionsView extends BasePage implements ContactsProfsAdapter.ContactProfessionsListener,
        EnhancedListView.OnDismissCallback, ContactsProfessionsView, AttachNumberCallback {


    private int minRequired;
    private TextView requirementText;
    private EnhancedListView list;
    private ProgressBar progressBar;
    private ContactsProfsAdapter adapter;
    private TextView addProfessionsButton;

    public ProfessionsView(SwitchModeAwareActivity activity, ViewGroup container, LayoutInflater inflater) {
        super(activity, container, inflater);

        rootView = inflater.inflate(R.layout.suggested_professions_container, container, false);
        bindViews(rootView);
    }

    private void bindViews(View containerView) {

        // The minimum count comes from settings and is put into the description by a plain "%s"
        // replacement before the HTML is parsed.
        minRequired = CheckMateApp.getInstance().getSettings().getInt("minRequiredProfessions");
        list = (EnhancedListView) containerView.findViewById(R.id.contact_suggested_professions_list);
        list.setScrollbarFadingEnabled(false);
        list.setDismissCallback((EnhancedListView.OnDismissCallback) this);
        list.enableSwipeToDismiss();
        requirementText = (TextView) containerView.findViewById(R.id.prof_flow_popup_description);
        requirementText.setText(Html.fromHtml(TX.getString(R.string.min_required_professions).replace("%s",""+minRequired)));
        progressBar = (ProgressBar)containerView.findViewById(R.id.loading_progress);

        // While the global presenter is loading, only the spinner is shown and the list stays
        // without an adapter; submitProfessions tries the load again later.
        if (getApp().getGlobalPresenter().isLoading()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            loadSelectedProfessions();
        }


        addProfessionsButton = (TextView)rootView.findViewById(R.id.btn_change_prof);
        addProfessionsButton.setText(TX.getString(R.string.change_professions));
        addProfessionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfessionsCategoriesActivity.class);
                activity.startActivity(intent);
            }
        });


    }


    @Override
    public void onNumberAttached(String errorTitle, String description) {

    }

    /**
     * Returning null gives the list no undo action for a swiped row.
     */
    @Override
    public Undoable onDismiss(EnhancedListView listView, int position) {
        return null;
    }


    @Override
    public void onProfessionLongClicked(int position, SelectedProfession profession) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onProfessionSelected(long id, boolean selected) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(ApiError error) {

    }

    @Override
    public void showSaveError(ApiError error) {

    }

    @Override
    public void showLoadError(ApiError error) {

    }

    private void loadSelectedProfessions() {
        // Rows come from the local database and are sorted with SelectedProfessionsComparator; an
        // empty or null result only logs and leaves adapter null, which submitProfessions checks.
        List<SelectedProfession> professions = SelectedProfession.getAll(DataBaseManager.getOrCreate(getApp()).getDatabase());
        boolean professionsExist = professions != null && professions.size() > 0;

        if (!professionsExist) {
            Log.v("ContactsProfessions", "No selected professions! show manual selection");
        } else {
            Collections.sort(professions, new SelectedProfessionsComparator());

            adapter = new ContactsProfsAdapter(activity,
                    professions, this);
            list.setAdapter(adapter);

        }
    }

    /**
     * Expects the caller to have shown the activity's progress indicator, because every exit
     * except success hides it.
     */
    public void submitProfessions() {

        if (adapter == null) {
            loadSelectedProfessions();
        }
        if (adapter == null) {
            activity.hideProgress();
            return;
        }
        List<SelectedProfession> professions = adapter.getProfessions();
        // The user id from settings is sent as the second argument of the upload.
        long countryCode = getApp().getSettings().getUserIdAsLong();
        String token = getApp().getSettings().getAuthToken();

        DefaultApiImpl api = DefaultApiImpl.getInstance(getApp());
        api.uploadProfessions(token, countryCode,
                ProfessionToUpload.fromSelectedProfessions(professions), new BaseCallback<ProfessionsUpdateResponse>() {
                    @Override
                    public void onResult(ProfessionsUpdateResponse result) {
                        // Finalizing starts only after the upload succeeds, so a failed upload
                        // never finalizes the account.
                        finalizeAccount();
                    }

                    @Override
                    public void onError(ApiError error) {
                        activity.hideProgress();
                        activity.handleApiError(error);
                    }
                });
    }


    /**
     * On success this path does not call hideProgress; it hands control to the activity's switch
     * presenter.
     */
    final void finalizeAccount() {

        DefaultApiImpl.getInstance(getApp()).finalizeAccount(new BaseCallback<AccountFinalizeResponse>() {
            @Override
            public void onResult(AccountFinalizeResponse result) {
                activity.startSwitchPresenter();
            }

            @Override
            public void onError(ApiError error) {
                activity.hideProgress();
                activity.handleApiError(error);
            }
        });
    }


}
