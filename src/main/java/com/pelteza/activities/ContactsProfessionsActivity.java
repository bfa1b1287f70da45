/*
 * Shows the user's saved professions, read from the local database and sorted, and lets them
 * review the list before finishing registration. Swiping a row removes it. A long press opens an
 * options dialog for linking a contact, clearing it or removing the profession. The field
 * hasChanges records that any such edit happened, and pendingProfessionId carries the chosen
 * profession from that dialog, through the contact picker result, into onNumberAttached.
 * Submitting goes one of three ways: to the category picker when fewer than minRequired
 * professions remain, to a confirmation dialog when nothing changed, or to the presenter to save.
 * The presenter then calls onProfessionSelected, which opens either the fill-profile screen or the
 * main screen.
 */
package com.pelteza.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.adapters.ContactOptionsAdapter;
import com.pelteza.adapters.ContactsProfsAdapter;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.comparators.SelectedProfessionsComparator;
import com.pelteza.controls.EnhancedListView;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.SelectedProfession;
import com.pelteza.presenters.ContactsProfessionsPresenter;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.registation.suggestedprofessions.ContactsProfessionsView;
import com.pelteza.splash.SplashActivity;
import com.pelteza.uiutils.AttachContactUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsProfessionsActivity extends CheckMateActivity implements ContactsProfsAdapter.ContactProfessionsListener, EnhancedListView.OnDismissCallback, ContactsProfessionsView, AttachContactUtils.AttachNumberCallback {

    private EnhancedListView listView;
    ContactsProfsAdapter adapter;
    ContactsProfessionsPresenter presenter;
    private CircularProgressView progressView;
    private ProgressBar loadingBar;
    private TextView remainingText;
    private TextView emptyText;
    private TextView requiredText;
    private View footerView;
    private Button submitButton;
    /**
     * Minimum number of professions needed before the list can be saved, read from the app
     * settings in initViews; submit and the remaining-count text compare adapter.getCount()
     * against it.
     */
    private int minRequired;
    /**
     * Id of the profession whose contact is being picked; set in the options dialog before the
     * picker starts and read in onNumberAttached when the picked number comes back.
     */
    long pendingProfessionId;
    /**
     * Set to true by every swipe removal and every option chosen in the options dialog; submit
     * reads it to decide between saving directly and asking for confirmation.
     */
    boolean hasChanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set through TX with the current language code, so the views looked up in
        // initViews come from that localized layout.
        TX.setActivityLayout(this, R.layout.activity_contacts_professions, getLanguageCode());
        presenter = new ContactsProfessionsPresenter(this);
        // Pairs with unregisterFromEvents in onDestroy; the LangPackLoadedEvent handler uses
        // requiredText and footerView, which initViews assigns right after this.
        registerForEvents();
        initViews();
    }

    private void initViews() {

        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(TX.getString(R.string.login_choose_test1));

        // The value comes from settings under "minRequiredProfessions" and is fixed for the life
        // of this screen.
        minRequired = CheckMateApp
                .getInstance()
                .getSettings()
                .getInt("minRequiredProfessions");

        listView = ((EnhancedListView) findViewById(R.id.login_contacts_suggested_professions_list));
        listView.setScrollbarFadingEnabled(false);

        listView.setDismissCallback(this);
        listView.enableSwipeToDismiss();
        requiredText = (TextView)findViewById(R.id.login_contacts_suggested_professions_description);
        // Fills the minimum count into the translated HTML string by replacing "%s"; for example,
        // a minimum of 3 gives the text with "3" in place of the marker.
        requiredText.setText(Html.fromHtml(TX.getString(R.string.login_choose_fill_profile_min_edit).replace("%s",""+minRequired)));
        // Footer row added below the list; it is removed once the count drops under the minimum,
        // so it only shows while the list is long enough.
        footerView = getLayoutInflater().inflate(R.layout.item_manual_select_profession, null, false);
        TextView text = (TextView) footerView.findViewById(R.id.manual_select_text);
        SpannableString spanString = new SpannableString(TX.getString(R.string.login_contacts_navigate_to_query_professions));
        // Underlines the whole footer label, from index 0 to its full length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setText(spanString);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndOpenCategories();
            }
        });
        remainingText = (TextView) findViewById(R.id.login_contacts_suggested_professions_minimum_text);
        submitButton = (Button) findViewById(R.id.fragment_contacts_professions_next_button);
        submitButton.setText(TX.getString(R.string.login_close));
        // On API levels up to and including Lollipop, the button gets a different background
        // drawable and a fixed height of 52 dp converted to pixels.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            submitButton.setBackgroundResource(R.drawable.green_button_not_selected_p);
            submitButton.getLayoutParams().height = Utils.dpToPx(this, 52);
        }
        progressView = (CircularProgressView) findViewById(R.id.fragment_login_contacts_profession_next_button_progress);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        Typeface regular = getApp().getTypeface(0);
        remainingText.setTypeface(regular);
        loadingBar = (ProgressBar)findViewById(R.id.fragment_cotnacts_professions_loading);

        // While the global presenter is still loading, only the loading bar is shown and the
        // submit button stays hidden; the list is not filled here, so adapter stays null.
        if (getApp().getGlobalPresenter().isLoading()) {
            loadingBar.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            loadSelectedProfessions();
        }
        // emptyText is looked up after loadSelectedProfessions; that method does not use it, only
        // removeSelectedProfession does.
        emptyText = (TextView)findViewById(R.id.fragment_contacts_empty_text);
    }

    final void submit() {
        // A null adapter, meaning the list was never loaded, is handled the same as too few
        // professions: the current state is saved and the category picker opens.
        if (adapter == null || adapter.getCount() < minRequired) {
            saveAndOpenCategories();
        } else {
            if (!hasChanges) {
                showConfirmDialog();
            } else {
                presenter.saveProfessions(adapter.getProfessions());
            }
        }
    }

    private void loadSelectedProfessions() {
        // An empty or null result sends the user straight to manual category selection, leaving
        // adapter null and the submit button in its layout state.
        List<SelectedProfession> profs = SelectedProfession.getAll(getDatabase());
        if (profs == null || profs.size()<=0) {
            Log.v("ContactsProfessions","No selected professions! show manual selection");
            openActivity(new Intent(this, ProfessionsCategoriesActivity.class));
        } else {
            int count = profs.size();
            Collections.sort(profs, new SelectedProfessionsComparator());
            adapter = new ContactsProfsAdapter(this, profs, this);
            listView.setAdapter(adapter);
            // With too few professions, the shortfall is shown. For example, a minimum of 3 and a
            // count of 1 give needMore 2. The button text then reads next, and the footer link is
            // removed.
            if (count < minRequired) {
                int needMore = minRequired - count;
                String text = String.format(TX.getString(R.string.registration_has_remaining_to_min_pl),String.valueOf(needMore));
                remainingText.setText(text);
                submitButton.setText(TX.getString(R.string.login_next));
                listView.removeFooterView(footerView);
            }
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    boolean exitDialogOpen  = false;
    /**
     * exitDialogOpen prevents a second dialog while one is showing; only cancelling resets it,
     * because confirming finishes the activity.
     */
    private void showExitDialog() {
        exitDialogOpen = true;
        Utils.showConfirmDialogWithCancel(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Confirming starts SplashActivity with CLEAR_TOP and the "Exit me" extra set to
                // true, then dismisses the dialog and finishes this activity.
                Intent i = new Intent(ContactsProfessionsActivity.this, SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("Exit me", true);
                getApp().startActivityWithIntent(i);
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitDialogOpen = false;
            }
        });
    }

    @Override
    public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
        // Removal on swipe goes through removeSelectedProfession, so it marks hasChanges and
        // updates the remaining text the same way the options dialog does.
        removeSelectedProfession(adapter.getProfession(position));
        // Returns null rather than an Undoable object to the list view.
        return null;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResourcesStorage.refresh();
    }

    @Override
    public void onBackPressed() {
        if (!exitDialogOpen) {
            showExitDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFromEvents();
    }

    /**
     * Both navigation targets are opened with CLEAR_TOP and NEW_TASK; they are reached from
     * onProfessionSelected after the delay.
     */
    final void openFillProfile() {
        Intent i = new Intent(this, FillProfileActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openActivity(i);
    }

    final void openMainScreen(){
        Intent i = new Intent(this, MainFragmentActivity.class);
        // The "just_registered" extra is set to true for the main screen.
        i.putExtra("just_registered",true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openActivity(i);
    }

    private void updateRemainingText() {
        // Called only from removeSelectedProfession when the count is below the minimum, so
        // remaining is at least 1. Exactly 1 picks the singular string; anything larger picks the
        // plural. For example, a minimum of 3 and a count of 1 give 2, which uses the plural text.
        int cnt = adapter.getCount();
        int remaining = minRequired - cnt;
        String retStr = remaining == 1 ? TX
                .getString(R.string.registration_remaining_to_min) : TX
                .getString(R.string.registration_has_remaining_to_min_pl);
        retStr = retStr.replace("%s", String.valueOf(remaining));
        remainingText.setText(retStr);
        // The same text is also shown through showMessage, besides being set on the label.
        showMessage(retStr);
        submitButton.setText(TX.getString(R.string.login_next));
        listView.removeFooterView(footerView);
    }

    private void showConfirmDialog() {

        // Shown only when the list meets the minimum and nothing was edited. The positive button
        // saves the list locally and opens the category picker. The negative button sends the
        // unchanged list to the presenter.
        new MaterialDialog.Builder(this).theme(Theme.LIGHT).titleColorRes(R.color.c2).contentColorRes(R.color.dialog_buttons_selector_m)
                .title(TX.getString(R.string.login_attention))
                .content(TX.getString(R.string.profession_suggestions_no_changes_warning))
                .positiveText(TX.getString(R.string.login_ok))
                .negativeText(TX.getString(R.string.login_cancel))
                .positiveColorRes(R.color.c12).negativeColorRes(R.color.dialog_cancel_selector_m)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        saveAndOpenCategories();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                presenter.saveProfessions(adapter.getProfessions());
                dialog.dismiss();
            }
        }).build().show();
    }

    final void saveAndOpenCategories() {
        // clear list
        if (adapter != null) {
            // The removed items are handed to the app, and the database rows are replaced in
            // order: removeAll runs before save, so the table ends up holding exactly the
            // adapter's current list.
            getApp().setRemovedProfessions(adapter.getRemovedItems());
            SelectedProfession.removeAll(getDatabase());
            SelectedProfession.save(getDatabase(),adapter.getProfessions());
        }
        Intent i = new Intent(this,ProfessionsCategoriesActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses startActivity directly, not openActivity, then finishes this screen.
        startActivity(i);
        finish();
    }

    private void removeSelectedProfession(SelectedProfession prof) {
        hasChanges = true;
        // The profession is removed from the adapter by id, and the list is refreshed before the
        // count is checked again.
        adapter.removeProfession(prof.id);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() < minRequired) {
            // When the last profession is removed, the empty message becomes visible; the
            // remaining-count text is still updated afterwards.
            if (adapter.getCount() == 0) {
                emptyText.setText(TX.getString(R.string.registration_no_suggestions_comment));
                emptyText.setVisibility(View.VISIBLE);
            }
            updateRemainingText();
        }
    }

    private void restoreAfterError() {
        submitButton.setTextColor(Color.WHITE);
        hideProgress();
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setClickable(true);
    }

    private void showProgress() {
        // While the spinner shows, the button text is made transparent and clicks are blocked;
        // hideProgress reverses all three changes.
        progressView.setVisibility(View.VISIBLE);
        submitButton.setTextColor(Color.TRANSPARENT);
        submitButton.setClickable(false);
    }

    @Override
    public void onProfessionSelected(long elapsed, final boolean fill) {
        AnalyticsWrapper.trackProfileCreated(adapter.getProfessions());
        // The wait is 2500 ms minus the time already elapsed, with a floor of 1 ms. For example,
        // elapsed 900 gives 1600 ms, and elapsed 3000 gives 1 ms, so navigation happens no sooner
        // than about 2.5 s counting the elapsed time.
        long delay = 2500 > elapsed ? (2500 - elapsed) : 1;
        submitButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fill flag from the presenter picks the next screen: the fill-profile screen
                // when true, the main screen otherwise.
                if (fill) {
                    ContactsProfessionsActivity.this.openFillProfile();
                } else {
                    ContactsProfessionsActivity.this.openMainScreen();
                }
            }
        }, delay);
    }

    @Override
    public void hideLoading() {

        // The presenter's hideLoading callback opens FillProfileActivity.
        openActivity(new Intent(this, FillProfileActivity.class));

    }

    @Override
    public void showError(ApiError e) {
        // Each of the three error callbacks restores the submit button and spinner first, then
        // passes the error to handleApiError.
        restoreAfterError();
        handleApiError(e);
    }

    @Override
    public void showSaveError(ApiError e) {
        restoreAfterError();
        handleApiError(e);
    }

    @Override
    public void showLoadError(ApiError e) {
        restoreAfterError();
        handleApiError(e);
    }


    private void showProfessionOptions(final SelectedProfession prof) {
        // A profession counts as connected when its contactName is non-null. Unconnected
        // professions get two options, connect and remove. Connected ones get three: change, edit
        // and remove.
        final boolean connected = prof.contactName != null;
        List<String> options = new ArrayList<String>();
        options.add(TX.getString(connected ? R.string.change_contact_caps : R.string.connect_contact_caps));
        options.add(TX.getString(connected ? R.string.edit_profession : R.string.remove_profession_caps));
        if (connected) {
            options.add(TX.getString(R.string.remove_profession_caps));
        }
        // This local adapter shadows the list adapter field, which is why the click handler below
        // uses ContactsProfessionsActivity.this.adapter.
        ContactOptionsAdapter adapter = new ContactOptionsAdapter(this,options);
        int pad = Utils.dpToPx(this,16);
        ListView optionsList = new ListView(this);
        optionsList.setDividerHeight(0);
        optionsList.setDivider(null);

        optionsList.setPadding(0,pad,0,pad);
        optionsList.setClipToPadding(false);
        optionsList.setSelector(R.drawable.background_basic_selectable_item);
        optionsList.setAdapter(adapter);
        // The dialog is built before the click listener is set, so the listener can dismiss it
        // after any option.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .customView(optionsList,false)
                .positiveColorRes(R.color.c12).negativeColorRes(R.color.dialog_cancel_selector_m)
                .build();

        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0 : {
                        // connect or change
                        pendingProfessionId = prof.id;
                        hasChanges = true;
                        AttachContactUtils.startContactPicker(ContactsProfessionsActivity.this);
                    } break;
                    case 1 : {
                        // Index 1 means remove for an unconnected profession; for a connected one
                        // it clears the linked contact and keeps the profession.
                        if (!connected) {
                            hasChanges = true;
                            ContactsProfessionsActivity.this.adapter.removeProfession(prof.id);
                            removeSelectedProfession(prof);
                        } else {
                            hasChanges = true;
                            ContactsProfessionsActivity.this.adapter.clearContact(prof.id);
                        }
                    } break;
                    // Index 2 exists only for connected professions, so this case is reached only
                    // when connected is true.
                    case 2 : {
                        hasChanges = true;
                        ContactsProfessionsActivity.this.adapter.removeProfession(prof.id);
                        removeSelectedProfession(prof);
                    }break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A contact-pick result is handed to AttachContactUtils with the app's country code, and
        // this activity is the callback that receives the result. Any other result clears the
        // pending id and goes to the base class.
        if (AttachContactUtils.isContactPickResult(requestCode, resultCode)) {
            AttachContactUtils.handleContactPicked(this, data.getData(), getApp().getCountryCode(), this);
        } else {
            pendingProfessionId = 0;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProfessionLongClicked(int position, SelectedProfession profession) {
        showProfessionOptions(profession);
    }

    @Override
    public void onEvent(LangPackLoadedEvent event) {
        super.onEvent(event);
        requiredText.setText(Html.fromHtml(TX.getString(R.string.login_choose_fill_profile_min_edit).replace("%s",""+minRequired)));
        TextView mText = (TextView)findViewById(R.id.fragment_contacts_loading_text);
        mText.setText(TX.getString(R.string.profession_suggestions_loading_text));
        mText = (TextView)findViewById(R.id.fragment_cotnacts_loading_descr);
        mText.setText(TX.getString(R.string.registration_loading_my_profession_desc));
        TextView text = (TextView) footerView.findViewById(R.id.manual_select_text);
        SpannableString spanString = new SpannableString(TX.getString(R.string.login_contacts_navigate_to_query_professions));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setText(spanString);
    }

    @Override
    public void onNumberAttached(String contactName, String number) {
        // Attaches the picked name and number to the profession chosen in the options dialog, then
        // resets the pending id to -1.
        adapter.setContact(pendingProfessionId,contactName,number);
        pendingProfessionId = -1;
    }

    /**
     * Multi-choice callback that accepts every selection by returning true.
     */
    static class AllowSelectionCallback implements MaterialDialog.ListCallbackMultiChoice {

        @Override
        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
            return true;
        }
    }
}
