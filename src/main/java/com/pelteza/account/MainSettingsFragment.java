/*
 * Builds the account settings screen: a large square profile photo header above a scrolling list
 * of settings entries, plus a photo dialog for choosing or uploading an avatar. onCreateView wires
 * everything in a fixed order: views and the dialog first, then event bus registration, the photo,
 * the header geometry, the list, and finally a background fetch of the avatar catalogue for the
 * dialog. Scrolling the list and pulling it past its top both move and fade the header through the
 * same fields (collapsedHeight, expandedHeight, scrollRange). EventBus onEvent handlers keep the
 * placeholder, photo and camera permission in step with uploads, deletions and errors reported
 * elsewhere. onDestroy nulls photoDialog, which is why most later callbacks check it first.
 */
package com.pelteza.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.activities.AboutActivity;
import com.pelteza.activities.AccountActivity;
import com.pelteza.activities.BlockedUsersActivity;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.activities.ContactsActivity;
import com.pelteza.activities.NotificationsActivity;
import com.pelteza.activities.OpenSourceLicencesActivity;
import com.pelteza.adapters.UserSettingsRecyclerViewAdapter;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.api.response.GetAvatarListResponse;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.avatarsdialog.UserPhotoDialog;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ConnectionTypeChangedEvent;
import com.pelteza.events.PhotoDeletedEvent;
import com.pelteza.events.UserAvatarSetEvent;
import com.pelteza.events.UserNameSavedEvent;
import com.pelteza.events.UserPhotoUploadedEvent;
import com.pelteza.fragments.MainBaseFragment;
import com.pelteza.localization.TX;
import com.pelteza.models.UserSettingsStatsItem;
import com.pelteza.uiutils.BounceTouchListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MainSettingsFragment extends MainBaseFragment implements UserPhotoDialog.AvatarDialogListener {

    /**
     * Tag used only for verbose logging of the preview-mode photo URI.
     */
    private static String logTag = "UserSettingsFragment";

    SimpleDraweeView avatarView;
    ImageView placeholderIcon;
    TextView placeholderText;
    UserPhotoDialog photoDialog;
    ObservableRecyclerView recyclerView;
    /**
     * Holds the avatar CRC from settings, not a file path; an empty value means no photo is set.
     */
    private String avatarPath;
    UserSettingsRecyclerViewAdapter settingsAdapter;
    float scrollRange;
    private int contentWidth;
    /**
     * Stays 0 unless expanded is true when setupHeader runs, in which case it equals
     * collapsedHeight.
     */
    int expandedHeight;
    int collapsedHeight;
    /**
     * The initial 200 is replaced in setupHeader by one seventh of the screen width.
     */
    private int margin = 200;
    private boolean expanded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews must create photoDialog before loadProfileImage calls
        // setAllowCamera on it, and setupHeader must compute contentWidth before setupStatsList
        // passes it to the adapter as the top margin.
        View root = inflater.inflate(R.layout.fragment_user_settings, container, false);
        initViews(root);
        registerEventBus();
        loadProfileImage();
        setupHeader();
        setupStatsList();
        loadAvatarList();
        return root;
    }

    private void initViews(View root) {
        recyclerView = (ObservableRecyclerView) root.findViewById(R.id.collapsing_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        avatarView = (SimpleDraweeView) root.findViewById(R.id.profile_image);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndShowDialog();
            }
        });
        placeholderIcon = (ImageView) root.findViewById(R.id.placeholder_icon);
        placeholderText = (TextView) root.findViewById(R.id.placeholder_text);
        // Typeface index 3 is resolved by the app object; its meaning is not defined here.
        placeholderText.setTypeface(getApp().getTypeface(3));
        // The dialog is hosted in the subfragment container of this layout and reports back
        // through the AvatarDialogListener methods implemented below.
        photoDialog = new UserPhotoDialog((CheckMateActivity) getActivity(), root.findViewById(R.id.subfragment));
        photoDialog.setListener(this);
    }

    private void setupStatsList() {
        List<UserSettingsStatsItem> statsItems = new ArrayList<>();
        // Items with a non-null first argument start a new titled section: the photo entry opens
        // the first section and blocked users the second, while the following entries carry null
        // and continue the current section.
        statsItems.add(new UserSettingsStatsItem(TX.getString(R.string.photo_info), TX.getString(R.string.photo_edit), "", 0));
        statsItems.add(new UserSettingsStatsItem(null, TX.getString(R.string.account), TX.getString(R.string.account_info), 0));
        statsItems.add(new UserSettingsStatsItem(null, TX.getString(R.string.categories), "", 0));
        statsItems.add(new UserSettingsStatsItem(null, TX.getString(R.string.basic_settings), TX.getString(R.string.basic_settings_info), 0));
        statsItems.add(new UserSettingsStatsItem(TX.getString(R.string.information), TX.getString(R.string.blocked_users), TX.getString(R.string.blocked_users_info), 0));
        statsItems.add(new UserSettingsStatsItem(null, TX.getString(R.string.contacts), "", 0));
        statsItems.add(new UserSettingsStatsItem(null, TX.getString(R.string.label_settings_openSourceLicences), "", 0));
        // The about entry's subtitle is built by formatting the app version name into the
        // localized template.
        statsItems.add(new UserSettingsStatsItem(null, TX.getString(R.string.about), String.format(TX.getString(R.string.settings_about_info), getApp().getVersionName()), 0));
        settingsAdapter = new UserSettingsRecyclerViewAdapter((CheckMateActivity) getActivity(), statsItems, new UserSettingsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                onSettingSelected(position);
            }

            @Override
            public void onEditRequested(EditText headerEditText, ImageView editButton, boolean isImageItem) {
                // When the edit request comes from the image item, the keyboard is raised for the
                // header field before toggleNameEditing runs, so editing starts from that item
                // too.
                if (isImageItem) {
                    ((CheckMateActivity) getActivity()).showKeyboard(headerEditText);
                }
                toggleNameEditing(headerEditText, editButton);
            }
        }, true, true);
        settingsAdapter.setTopMargin(contentWidth);
        recyclerView.setAdapter(settingsAdapter);
    }

    private void loadProfileImage() {
        // Preview mode with a stored demo URI skips the network avatar entirely and returns early,
        // hiding both placeholders.
        if (getApp().getSettings().isPreviewMode()) {
            String photoUri = getApp().getSettings().getDemoPhotoUri();
            if (photoUri != null) {
                Log.v(logTag, "Setting photo uri: " + photoUri);
                placeholderText.setVisibility(View.GONE);
                placeholderIcon.setVisibility(View.GONE);
                avatarView.setImageURI(photoUri);
                return;
            }
        }
        String avatarUrl = getApp().getAccountAvatarFullUrl();
        avatarPath = getApp().getSettings().getAvatarCrc();
        // No avatar CRC means no photo: show the placeholders and tell the dialog the camera
        // option is off.
        if (TextUtils.isEmpty(avatarPath)) {
            placeholderText.setVisibility(View.VISIBLE);
            placeholderIcon.setVisibility(View.VISIBLE);
            photoDialog.setAllowCamera(getActivity(), false);
        } else {
            placeholderText.setVisibility(View.GONE);
            placeholderIcon.setVisibility(View.GONE);
            // Progressive rendering lets the full-size image appear gradually while the
            // low-resolution avatar URL below is shown first; passing the old controller lets
            // Fresco reuse the view's existing controller.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(avatarUrl))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(avatarView.getController())
                    .setLowResImageRequest(ImageRequest.fromUri(getApp().getAccountAvatarUrl()))
                    .build();
            avatarView.setController(controller);
        }
    }

    final void hideKeyboardAndShowDialog() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard counts as open only if the input method is active and currently accepting
        // text.
        boolean keyboardShown = imm.isActive() && imm.isAcceptingText();
        if (keyboardShown) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
        // give the keyboard time to close before the dialog appears
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPhotoDialog();
            }
        }, keyboardShown ? 100 : 1);
    }

    private void onSettingSelected(int position) {
        // Positions 0 and 1 both open the photo dialog; positions 2 to 8 each open one screen, and
        // anything else is ignored.
        switch (position) {
            case 0:
            case 1:
                hideKeyboardAndShowDialog();
                break;
            case 2:
                openAccount();
                break;
            case 3:
                openProfessions();
                break;
            case 4:
                openNotifications();
                break;
            case 5:
                openBlockedUsers();
                break;
            case 6:
                openContacts();
                break;
            case 7:
                openLicences();
                break;
            case 8:
                openAbout();
                break;
            default:
                break;
        }
    }

    private void openLicences() {
        startActivity(new Intent(getActivity(), OpenSourceLicencesActivity.class));
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    private void setupHeader() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The screen width is used as the height, making the avatar a square as wide as the
        // screen.
        int height = dm.widthPixels;
        margin = height / 7;
        collapsedHeight = margin;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
        params.width = height;
        params.height = height;
        // Worked example at 1080 px wide and density 3: margin = 1080 / 7 = 154, so
        // collapsedHeight = 154, and contentWidth = 1080 - 154 - 120 = 806.
        contentWidth = dm.widthPixels - margin - Utils.dpToPx(getActivity(), 40);
        if (expanded) {
            expandedHeight = collapsedHeight;
        }
        // scrollRange is how far the list must scroll before the placeholder text is fully faded;
        // with an action bar of 168 px and contentWidth 806 it is 638.
        scrollRange = contentWidth - Utils.getActionBarHeight(getActivity());
        BounceTouchListener touchListener = new BounceTouchListener(recyclerView);
        // The list can be pulled past its top by at most margin pixels, 154 in the example above.
        touchListener.setMaxTranslation(margin);
        recyclerView.setOnTouchListener(touchListener);

        // moves and fades the header while the list is pulled down at its top
        touchListener.setOnTranslateListener(new BounceTouchListener.OnTranslateListener() {
            @Override
            public void onTranslate(float translationY) {
                // Only reacts while the list sits at its top and is being pulled down; the scroll
                // callback below handles normal scrolling.
                if (recyclerView.getCurrentScrollY() <= 0 && translationY > 0) {
                    float ratio = ScrollUtils.getFloat(translationY / scrollRange, 0, 1);
                    // With collapsedHeight 154 and a pull of 100 px, translationUp = (-100 + 154)
                    // / 2 = 27, so the header sits at -27 instead of its resting -77 and follows
                    // the pull downward.
                    float translationUp = (-translationY + collapsedHeight) / 2.0F;
                    ViewHelper.setTranslationY(placeholderText, -translationUp);
                    ViewHelper.setAlpha(placeholderText, 1 - ratio);
                    ViewHelper.setTranslationY(avatarView, -translationUp);
                    ViewHelper.setTranslationY(placeholderIcon, -translationUp);
                }
            }
        });

        // Posted so it runs after layout: before that avatarView.getHeight() is 0 and the clamp
        // would force the translation to 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The sum is divided as an int before conversion, then clamped to plus or minus
                // the avatar height; with expandedHeight 0 and collapsedHeight 154 the result is
                // -77.
                float translationY = ScrollUtils.getFloat(-(expandedHeight + collapsedHeight) / 2, -avatarView.getHeight(), avatarView.getHeight());
                ViewHelper.setTranslationY(placeholderText, translationY);
            }
        });

        // Float division here; with the example values the avatar and icon start shifted up by 77
        // px, which matches applyScrollParallax at scrollY 0.
        float translationY = -(float) (expandedHeight + collapsedHeight) / 2;
        ViewHelper.setTranslationY(avatarView, translationY);
        ViewHelper.setTranslationY(placeholderIcon, translationY);

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                applyScrollParallax(scrollY);
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

            @Override
            public void onDownMotionEvent() {

            }
        });
        // Starts the placeholder text fully visible; scrolling and pulling then lower its alpha.
        ViewHelper.setAlpha(placeholderText, 1);

    }

    private void toggleNameEditing(EditText headerEditText, ImageView editButton) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The same button both starts and finishes editing; the adapter's header focus flag
        // records which state the header is in.
        if (!settingsAdapter.isHeaderFocused()) {
            editButton.setImageResource(R.drawable.done_ic);
            headerEditText.requestFocusFromTouch();
            // Puts the cursor after the last character so typing appends to the current name.
            headerEditText.setSelection(headerEditText.getText().length());
            imm.showSoftInput(headerEditText, 0);
            settingsAdapter.setHeaderFocused(true);
        } else {
            String newName = headerEditText.getText().toString();
            // An empty name only shows a warning and leaves editing open so the user can correct
            // it.
            if (newName.length() == 0) {
                showLongToast(TX.getString(R.string.settings_warning_name));
            } else if (settingsAdapter.isTextChanged()) {
                // A changed name is saved; editing is ended by saveUserName only once the save
                // succeeds.
                saveUserName(newName);
            } else {
                // Unchanged text needs no save, so the keyboard is hidden and editing ends at
                // once.
                imm.hideSoftInputFromWindow(settingsAdapter.getHeaderEditText().getWindowToken(), 0);
                settingsAdapter.setHeaderFocused(false);
                settingsAdapter.getHeaderEditText().clearFocus();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyScrollParallax(int scrollY) {
        // The int sum is halved with integer division before becoming a float: at scrollY 0 this
        // gives 77 with collapsedHeight 154, the resting offset; at scrollY 300 it gives 227.
        float translationY = (collapsedHeight + scrollY) / 2;
        // Fade ratio clamped to 0..1; with scrollY 300 and scrollRange 638 it is about 0.47,
        // leaving the text at alpha 0.53.
        float ratio = ScrollUtils.getFloat((float) scrollY / scrollRange, 0, 1);
        ViewHelper.setTranslationY(placeholderText, -translationY);
        ViewHelper.setAlpha(placeholderText, 1 - ratio);
        ViewHelper.setTranslationY(avatarView, -translationY);
        ViewHelper.setTranslationY(placeholderIcon, -translationY);
    }

    @Override
    public void onPhotoSelected(Bitmap bitmap) {
        // The chosen bitmap is shown immediately, before the presenter's upload finishes.
        avatarView.setImageBitmap(bitmap);
        getPresenter().uploadAvatar(getApp(), bitmap);
    }

    @Override
    public void onAvatarSelected(long avatarId, Uri imageUri) {
        // The picked preset avatar is displayed from its URI and then sent to the presenter with
        // its id.
        avatarView.setImageURI(imageUri);
        getPresenter().setUserAvatar(avatarId, imageUri);
    }


    private void saveUserName(String newName) {
        // In preview mode the name is stored only in local settings under user_name, and the
        // posted UserNameSavedEvent produces the confirmation toast handled below.
        if (getApp().getSettings().isPreviewMode()) {
            settingsAdapter.setTextChanged(false);
            settingsAdapter.setUserNameQuietly(newName);
            getApp().getSettings().putString("user_name", newName);
            EventBus.getDefault().post(new UserNameSavedEvent());
            finishNameEditing();
        } else {
            getApp().getGlobalPresenter().saveUserName(newName, new BaseCallback<SaveUserNameResponse>() {
                @Override
                public void onResult(final SaveUserNameResponse response) {
                    settingsAdapter.setTextChanged(false);
                    // The header shows the full name returned by the server rather than the text
                    // that was typed.
                    settingsAdapter.setUserNameQuietly(response.fullname);
                    finishNameEditing();
                }

                @Override
                public void onError(ApiError error) {
                    // On failure the header text is refreshed by the adapter and editing stays
                    // open.
                    settingsAdapter.refreshHeaderText();
                }
            });
        }
    }

    final void finishNameEditing() {
        // Any exception while closing the keyboard or clearing focus is printed and ignored, so a
        // failed cleanup does not reach the caller.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(settingsAdapter.getHeaderEditText().getWindowToken(), 0);
            settingsAdapter.setHeaderFocused(false);
            settingsAdapter.getHeaderEditText().clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void loadAvatarList() {
        AsyncTask<Void, Void, AvatarsResults> asyncTask = new AsyncTask<Void, Void, AvatarsResults>() {
            @Override
            protected AvatarsResults doInBackground(Void... params) {
                try {
                    // Runs on a background thread; a RetrofitError is converted into an ApiError
                    // and returned rather than thrown, so onPostExecute always receives a result.
                    GetAvatarListResponse response = CheckMateApp.getInstance().getApiInterface().getAvatarList();
                    response.prepareImages();
                    return new AvatarsResults(null, response);
                } catch (RetrofitError err) {
                    ApiError error = ApiErrorUtils.fromRetrofitError(err);
                    return new AvatarsResults(error, null);
                }
            }

            protected void onPostExecute(AvatarsResults result) {
                showAvatarResults(result);
            }

            protected void showAvatarResults(AvatarsResults result) {
                // onPostExecute runs on the UI thread and may arrive after onDestroy has set
                // photoDialog to null, in which case the result is dropped.
                if (photoDialog != null) {
                    ApiError error = result.error;
                    if (error != null) {
                        String message;
                        // Network failures get the localized network message; other errors show
                        // the ApiError's own message.
                        message = error.isNetworkError() ? TX.getString(R.string.network_error) : error.getMessage();
                        photoDialog.showRetry(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry starts a fresh task by calling loadAvatarList again.
                                loadAvatarList();
                            }
                        });
                    } else {
                        photoDialog.onAvatarsLoaded(result.response);
                    }
                }
            }
        };
        asyncTask.execute(new Void[0]);
    }

    @Override
    public void onDismissed() {
        // Closing the photo dialog asks the presenter to cancel any avatar upload in progress.
        getPresenter().cancelAvatarUpload();
    }

    public void onEvent(UserPhotoUploadedEvent event) {
        if (photoDialog != null) {
            // After an upload the camera option follows whether settings still report the default
            // avatar.
            photoDialog.setAllowCamera(getActivity(), !getApp().getSettings().isDefaultAvatar());
        }
    }

    public void onEvent(UserAvatarSetEvent event) {
        if (photoDialog != null) {
            photoDialog.setAllowCamera(getActivity(), !getApp().getSettings().isDefaultAvatar());
        }
        // An avatar is now set, so the no-photo placeholders are hidden.
        placeholderIcon.setVisibility(View.GONE);
        placeholderText.setVisibility(View.GONE);
    }

    public void dismissPhotoDialog() {
        photoDialog.show();
    }

    public void onEvent(PhotoDeletedEvent event) {
        placeholderIcon.setVisibility(View.VISIBLE);
        placeholderText.setVisibility(View.VISIBLE);
        if (photoDialog != null) {
            photoDialog.setAllowCamera(getActivity(), false);
        }
        // Clears the bitmap, resets the Fresco hierarchy and sets a null URI so the view shows no
        // photo behind the placeholders.
        avatarView.setImageBitmap(null);
        avatarView.getHierarchy().reset();
        avatarView.setImageURI((String) null);
    }

    public void onEvent(ConnectionTypeChangedEvent typeChangedEvent) {
        // Rebuilds the dialog's list when the connection type changes; unlike the other handlers
        // this one does not check photoDialog for null.
        photoDialog.refreshAdapter();
    }

    public void onEvent(UserNameSavedEvent userProfileLoaded) {
        showShortToast(TX.getString(R.string.settings_name_saved));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the onEvent handlers from reaching this fragment after destruction;
        // photoDialog is nulled last, and later callbacks test for that.
        unregisterEventBus();
        recyclerView.setAdapter(null);
        settingsAdapter.clearItems();
        photoDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started from the dialog are passed on to it, unless the fragment
        // has already been destroyed.
        if (photoDialog != null) {
            photoDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    // closes the photo dialog if it is open and reports whether it did
    @Override
    public boolean isRefreshing() {
        boolean shouldHandleBackPress = false;
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.hide();
            shouldHandleBackPress = true;
        }
        return shouldHandleBackPress;
    }

    public void onEvent(ApiErrorEvent event) {
        if (event.isAvatarRequest()) {
            // When an avatar request fails, the view falls back to the account's stored full-size
            // avatar URL, undoing the optimistic image set in onPhotoSelected or onAvatarSelected.
            avatarView.setImageURI(getApp().getAccountAvatarFullUrl());
        }
    }

    private void openAbout() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    private void openAccount() {
        startActivity(new Intent(getActivity(), AccountActivity.class));
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    private void openProfessions() {
        Intent intent = new Intent(getActivity(), ProfessionsCategoriesActivity.class);
        // The settings extra is set to true for the professions screen, unlike the other screens
        // opened here.
        intent.putExtra("settings", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    private void openNotifications() {
        startActivity(new Intent(getActivity(), NotificationsActivity.class));
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    private void openContacts() {
        startActivity(new Intent(getActivity(), ContactsActivity.class));
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    private void openBlockedUsers() {
        startActivity(new Intent(getActivity(), BlockedUsersActivity.class));
        getActivity().overridePendingTransition(R.anim.grow_fade_in_center, R.anim.shrink_fade_out_center);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh asks the global presenter to refresh and to reload preferences in
        // addition to the base refresh.
        getApp().getGlobalPresenter().refresh();
        getApp().getGlobalPresenter().loadPreferences(false, true);
    }

    public void refreshProfile() {
        try {
            // Reloads the photo and the name stored under user_name; any exception, for example if
            // the views are not created yet, is printed and ignored.
            loadProfileImage();
            settingsAdapter.setUserName(getApp().getSettings().getStringOrNull("user_name"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Result of the avatar list task: loadAvatarList always fills exactly one of error and
     * response and leaves the other null.
     */
    private class AvatarsResults {
        public ApiError error;
        public GetAvatarListResponse response;

        public AvatarsResults(ApiError error, GetAvatarListResponse response) {
            this.error = error;
            this.response = response;
        }
    }
}
