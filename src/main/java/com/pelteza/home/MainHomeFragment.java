/*
 * Home screen fragment that lists stories, nearby friends and the user's selected professions,
 * which a HomePresenter supplies through the HomeView callbacks. onViewCreated builds the list,
 * creates the presenter, registers for event-bus events and loads local data, and later resumes
 * reload the dashboard only when the "load_home" setting is true. Rating and profession events
 * trigger a dashboard reload or a fresh database read of professions. A chain of dialogs asks the
 * user about the app and reports each choice to the presenter as a feedback code. Every path that
 * casts getActivity() assumes the host is a MainFragmentActivity.
 */
package com.pelteza.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.controls.searchview.SearchVoiceController;
import com.pelteza.data.DataBaseManager;
import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.events.ProfileProfessionsUpdatedEvent;
import com.pelteza.events.RatingReceivedEvent;
import com.pelteza.events.RatingSentEvent;
import com.pelteza.fragments.MainBaseFragment;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.PeopleStory;
import com.pelteza.models.SelectedProfession;
import com.pelteza.search.SearchActivity;
import com.pelteza.uiutils.ItemsSlideUpAnimator;
import com.pelteza.uiutils.UiUtils;
import com.pelteza.video.VideoDelegate;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import java.util.List;

public class MainHomeFragment extends MainBaseFragment implements HomeView {

    private ObservableRecyclerView recyclerView;
    private HomeContentAdapter adapter;
    /**
     * Package-private and null until onViewCreated, so the event handlers that call it wrap the
     * call in try/catch.
     */
    HomePresenter presenter;

    private View searchOverlay;
    /**
     * Inflated from its ViewStub on the first showEmptyView call and reused on every later call.
     */
    LinearLayout emptyView;
    /**
     * Lets onResume skip the reload that directly follows onViewCreated, which has just started
     * loadLocalData.
     */
    private boolean isFirstResume = true;

    @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
        presenter = new HomePresenter(this);
        // The presenter is created before registering because the onEvent handlers call into it.
        registerEventBus();
        presenter.loadLocalData();
    }

    @Override public void onResume() {
        super.onResume();

        // Only the second and later resumes reload, for example after returning from another
        // screen, and only when the "load_home" setting is true.
        if (!isFirstResume && getApp().getSettings().getBoolean("load_home")) {
            presenter.loadDashboard();
        }

        isFirstResume = false;
    }


    private void setupRecyclerView(View view) {
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // New rows slide up over 250 ms as they are added.
        ItemsSlideUpAnimator itemsSlideUpAnimator = new ItemsSlideUpAnimator();
        itemsSlideUpAnimator.setAddDuration(250);
        recyclerView.setItemAnimator(itemsSlideUpAnimator);

        adapter = new HomeContentAdapter(getApp());
        adapter.setButtonsListener(new HomeContentAdapter.ButtonsListener() {
            @Override
            public void onStoryClicked(long storyId, String videoUrl, View view) {
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    // The video only plays, and the click is only tracked, when the host activity
                    // has a video delegate.
                    VideoDelegate videoDelegate = ((MainFragmentActivity) activity).getVideoDelegate();
                    if (videoDelegate != null) {
                        videoDelegate.playVideo(videoUrl, view);
                        AnalyticsWrapper.trackVideoClicked(storyId);
                    }
                }
            }

            @Override
            public void onAddStoryClicked() {
                // Adding a story only shows a thanks dialog; nothing is sent.
                showThanksDialog();
            }

            @Override
            public void onFriendsAroundClicked() {
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    ((MainFragmentActivity)activity).selectPeopleTab();
                }

            }
        });
        // Tapping the professions area opens the category picker with the "settings" flag set to
        // true.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfessionsCategoriesActivity.class);
                intent.putExtra("settings", true);
                getActivity().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupSearchOverlay() {
        // Runs its body once: a ViewStub can inflate only once, so later calls keep the existing
        // overlay.
        if (searchOverlay == null) {
            ViewStub searchTextStub = (ViewStub)getView().findViewById(R.id.search_overlay_stub);

            searchOverlay = searchTextStub.inflate();
            searchOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearchActivity(false);
                }
            });

            ImageView micImage = (ImageView)searchOverlay.findViewById(R.id.image_microphone);
            // When voice search is unavailable, the microphone keeps its own colour and gets no
            // click listener of its own.
            if (SearchVoiceController.isVoiceSearchAvailable(getActivity()))
            {
                Drawable drawable = micImage.getDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.business_color), PorterDuff.Mode.SRC_ATOP);
                }
                micImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearchActivity(true);
                    }
                });
            }

            UiUtils.fadeIn(searchOverlay, 500);
        }
    }

    private void startSearchActivity(boolean voiceSearch) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);

        if (voiceSearch) {
            // The extra is added only for voice search; a plain tap sends no "voice" extra at all.
            intent.putExtra("voice", true);
        }

        getActivity().startActivity(intent);
        // Must come right after startActivity so the slide-up animation applies to this
        // transition.
        getActivity().overridePendingTransition(R.anim.start_slide_up_enter, R.anim.start_slide_up_exit);
    }

    private void showEmptyView() {
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setMessagesVisible(false);
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.empty_view_stub);
            // After the first inflate the stub leaves the hierarchy and findViewById returns null,
            // so the emptyView from the earlier call is reused.
            if (viewStub != null) {
                emptyView = (LinearLayout) viewStub.inflate();
            }

            TextView action = (TextView) emptyView.findViewById(R.id.text_retry);
            TextView message = (TextView) emptyView.findViewById(R.id.text_error_message);

            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            // The view sits 260 dp from the top, plus the status bar height on API 21 and up;
            // below API 21 only the 260 dp applies.
            frameParams.topMargin = Utils.dpToPx(getActivity(), 260) + (Build.VERSION.SDK_INT >= 21 ? Utils.getStatusBarHeight(getActivity()) : 0);
            emptyView.setLayoutParams(frameParams);
            emptyView.requestLayout();

            String carriageReturn = System.getProperty("line.separator", "\n");
            // The localized message carries literal backslash-n pairs, which become real line
            // breaks, so "No stories\nPull again" shows on two lines.
            message.setText(TX.getString(R.string.home_content_empty_message).replace("\\n", carriageReturn));
            action.setText(TX.getString(R.string.action_update_list_short));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry hides the empty view, shows the host's messages again and asks the
                    // presenter for a fresh dashboard.
                    emptyView.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        ((MainFragmentActivity) getActivity()).setMessagesVisible(true);
                        presenter.loadDashboard();
                    }
                }
            });
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isAdapterEmpty() {
        // A missing adapter, or one row or fewer, counts as empty; showError uses this to choose
        // the empty view over an error message.
        return adapter == null || adapter.getItemCount() <= 1;
    }

    @Override
    public void showReviewPrompt() {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            // The review prompt appears only when the host activity reports it was started from
            // the launcher.
            if (((MainFragmentActivity)activity).isLaunchedFromLauncher()) {
                showRatingDialog();
            }
        }
    }

    @Override
    public void showHomeData(List<PeopleStory> stories, List<CloudPeopleItem> friends, List<SelectedProfession> mySelectedProfessions) {

        try
        {
            // Any exception, such as the NullPointerException from the cast when getActivity()
            // returns null, is printed and the rest of the update is skipped.
            adapter.setData(stories, friends, mySelectedProfessions);
            ((MainFragmentActivity)getActivity()).hideMessages();

            // The list starts hidden, so the first data arrival fades it in over 500 ms and
            // inflates the search overlay at the same time.
            if (recyclerView.getVisibility() != View.VISIBLE) {
                UiUtils.fadeIn(recyclerView, 500);
                setupSearchOverlay();
            }

            // Relies on the overlay having been created by the branch above on the first data
            // arrival.
            searchOverlay.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void showError(ApiError apiError) {
        // With no content, a full empty view with a retry button replaces the list; with content,
        // the rows stay and the base class shows the error.
        if (isAdapterEmpty()) {
            showEmptyView();
        }
        else {
            showApiError(apiError);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(LangPackLoadedEvent event) {
        try {
            final TextView hintView = (TextView) getView().findViewById(R.id.search_hint);
            hintView.setText(TX.getString(R.string.search_content_empty_hint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onViewCreated so no event reaches this fragment after
        // destruction.
        unregisterEventBus();
        adapter.reset();
    }

    @SuppressWarnings("unused")
    public void onEvent(RatingReceivedEvent event) {
        try {
            // A rating result changes the dashboard, so it is reloaded.
            presenter.loadDashboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(RatingSentEvent event) {
        try {
            // Handled the same way as a received rating: the dashboard is reloaded.
            presenter.loadDashboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cannot be cancelled, so the user must pick yes or no; both set the app-rate setting. Yes
     * leads to the store rating dialog, and no sends "notliked" and opens the feedback form.
     */
    public void showRatingDialog() {
        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.dialog_accent)
                .contentColorRes(R.color.white)
                .positiveColorRes(R.color.cool_grey_2)
                .negativeColorRes(R.color.dialog_action)
                .neutralColorRes(R.color.dialog_action)
                .content(TX.getString(R.string.exp_home_review_info_title))
                .positiveText(TX.getString(R.string.exp_home_review_info_yes))
                .negativeText(TX.getString(R.string.exp_home_review_info_no))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() { @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getApp().getSettings().setShowAppRate(true);
                        showRateDialog();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() { @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getApp().getSettings().setShowAppRate(true);
                        presenter.sendFeedback("notliked");
                        showFeedbackDialog();
                    }
                })
                .build().show();
    }

    /**
     * Auto-dismiss is off, so an empty submission keeps the dialog open and only shows a toast,
     * while non-empty text is sent and the dialog is closed by hand. The negative button must also
     * dismiss explicitly for the same reason.
     */
    final void showFeedbackDialog()
    {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.exp_feedback_dialog, null, false);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        titleView.setText(TX.getString(R.string.exp_home_sorry_dialog_title));
        final EditText feedbackView = (EditText) dialogView.findViewById(R.id.txt_feedback);
        feedbackView.setHint(TX.getString(R.string.exp_home_feedback_hint));

        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.dialog_accent)
                .contentColorRes(R.color.white)
                .positiveColorRes(R.color.cool_grey_2)
                .negativeColorRes(R.color.dialog_action)
                .neutralColorRes(R.color.dialog_action)
                .customView(dialogView, false)
                .title(TX.getString(R.string.action_upload))
                .positiveText(TX.getString(R.string.exp_home_feedback_dialog_positive))
                .negativeText(TX.getString(R.string.exp_home_feedback_dialog_negative))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() { @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Checks the length only, so a feedback of spaces alone is still sent.
                        String feedback = feedbackView.getText().toString();
                        if (feedback.length() == 0) {
                            Toast.makeText(getActivity(), TX.getString(R.string.exp_home_empty_feedback), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            presenter.sendFeedback(feedback);
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() { @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) { dialog.dismiss(); }
                })
                .cancelListener(new DialogInterface.OnCancelListener() { @Override
                    public void onCancel(DialogInterface dialog) {}
                })
                .build()
                .show();
    }

    /**
     * Maps its buttons to feedback codes: positive sends "rated" and opens the store page,
     * negative sends "notrated", and neutral sends "remindlater". Cancelling with back or a touch
     * outside also sends "remindlater", and every path sets the app-rate setting.
     */
    final void showRateDialog()
    {
        if (getActivity() != null)
        {
            MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .titleColorRes(R.color.dialog_accent)
                    .contentColorRes(R.color.white)
                    .positiveColorRes(R.color.cool_grey_2)
                    .negativeColorRes(R.color.dialog_action)
                    .neutralColorRes(R.color.dialog_action)
                    .title(TX.getString(R.string.exp_rate_dialog_title))
                    .content(TX.getString(R.string.exp_rate_dialog_content))
                    .positiveText(TX.getString(R.string.exp_rate_dialog_positive))
                    .negativeText(TX.getString(R.string.exp_rate_dialog_negative))
                    .neutralText(TX.getString(R.string.exp_rate_dialog_neutral))
                    .cancelable(true)
                    .onNegative(new MaterialDialog.SingleButtonCallback() { @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            presenter.sendFeedback("notrated");
                            getApp().getSettings().setShowAppRate(true);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() { @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            presenter.sendFeedback("rated");
                            getApp().getSettings().setShowAppRate(true);
                            UiUtils.openAppInStore(getActivity());
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() { @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            presenter.sendFeedback("remindlater");
                            getApp().getSettings().setShowAppRate(true);
                        }
                    })
                    .canceledOnTouchOutside(true)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            presenter.sendFeedback("remindlater");
                            getApp().getSettings().setShowAppRate(true);
                        }
                    })
                    .build();

            // The action button exists only after build(), so its padding is cleared between build
            // and show.
            materialDialog.getActionButton(DialogAction.NEUTRAL).setPadding(0, 0, 0, 0);
            materialDialog.show();
        }
    }

    /**
     * A single-button dialog that closes on its button or on a touch outside; nothing is recorded.
     */
    final void showThanksDialog()
    {
        if (getActivity() != null) {
            new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .contentColorRes(R.color.white)
                    .positiveColorRes(R.color.cool_grey_2)
                    .negativeColorRes(R.color.dialog_action)
                    .titleColorRes(R.color.dialog_accent)
                    .title(TX.getString(R.string.exp_thanks_dialog_title))
                    .content(TX.getString(R.string.exp_thanks_dialog_content))
                    .positiveText(TX.getString(R.string.exp_thanks_dialog_positive))
                    .canceledOnTouchOutside(true)
                    .autoDismiss(true)
                    .build().show();
        }
    }


    /**
     * Replaces the adapter's professions with every row currently stored in the database; failures
     * are printed and the old list stays.
     */
    public void reloadProfessions()
    {
        try
        {
            List<SelectedProfession> mySelectedProfessions = SelectedProfession.getAll(DataBaseManager.getOrCreate(getApp()).getDatabase());
            adapter.setProfessions(mySelectedProfessions);
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(ProfileProfessionsUpdatedEvent event)
    {
        try {
            // Same database read as reloadProfessions, run whenever the profile's professions
            // change.
            List<SelectedProfession> mySelectedProfessions = SelectedProfession.getAll(DataBaseManager.getOrCreate(getApp()).getDatabase());
            adapter.setProfessions(mySelectedProfessions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
