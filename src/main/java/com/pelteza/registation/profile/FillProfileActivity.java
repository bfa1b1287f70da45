/*
 * Collects a display name and an avatar after registration, then moves on to the main screen. The
 * activity owns the views and a photo dialog for picking a preset avatar or a photo. The presenter
 * handles the requests and answers through the ProfileView callbacks. Submitting shows a progress
 * state that most error callbacks undo; when the dashboard loads, the user is sent to the main
 * screen after a minimum loading time. Avatar changes arrive as event-bus events, which also
 * update whether the dialog allows the camera.
 */
package com.pelteza.registation.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAvatarListResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.avatarsdialog.UserPhotoDialog;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ConnectionTypeChangedEvent;
import com.pelteza.events.PhotoDeletedEvent;
import com.pelteza.events.UserAvatarSetEvent;
import com.pelteza.events.UserPhotoUploadedEvent;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class FillProfileActivity extends CheckMateActivity implements UserPhotoDialog.AvatarDialogListener, ProfileView {

	EditText nameInput;
	private Button submitButton;
	private CircularProgressView progressView;
	private SimpleDraweeView avatarView;
	UserPhotoDialog photoDialog;
	ProfilePresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TX.setActivityLayout(this, R.layout.activity_account_fill_profile, getLanguageCode());
		setupWindow();
		setupViews();
		// setupViews must run first, because the results and errors of loadAvatarList go to
		// photoDialog, which setupViews creates.
		presenter = new ProfilePresenter(this);
		presenter.loadAvatarList();
		loadAvatar();
	}

	private void setupViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle(TX.getString(R.string.account_profile_page));

		submitButton = (Button) findViewById(R.id.btn_save_user_name);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden and the button switched to its progress state before
				// submitting; the presenter reads the name back through getUserName.
				hideKeyboard(nameInput);
				showLoading();
				presenter.submitUserName();
			}
		});
		// Before Lollipop the button gets a drawable background and a fixed 48dp height instead of
		// the default style.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			submitButton.setBackgroundResource(R.drawable.btn_element_apptheme);
			submitButton.getLayoutParams().height = Utils.dpToPx(this, 48);
		}

		progressView = (CircularProgressView) findViewById(R.id.save_progress);
		progressView.setVisibility(View.GONE);

		TextView textView = (TextView) findViewById(R.id.disclaimer_title);
		int total_friends = CheckMateApp.getInstance().getSettings().getInt("total_friends");
		int total_professions = CheckMateApp.getInstance().getSettings().getInt("total_professions");
		String strDisclaimer = TX.getString(R.string.account_write_username_disclaimer);
		// The placeholders are replaced by hand. With 12 friends and 30 professions, %1$s becomes
		// 12 and %2$s becomes 30, and literal backslash-n sequences become real newlines.
		textView.setText(strDisclaimer.replace("%1$s", String.valueOf(total_friends)).replace("%2$s", String.valueOf(total_professions)).replace("\\n", "\n"));
		textView.setTypeface(getApp().getTypeface(3));

		nameInput = (EditText) findViewById(R.id.et_user_name);
		String userName = getApp().getSettings().getStringOrNull("user_name");
		// A stored non-empty name is prefilled with the cursor placed after its last character; a
		// null or empty one leaves the field blank.
		if (!TextUtils.isEmpty(userName)) {
			nameInput.setText(userName);
			nameInput.setSelection(userName.length());
		} else {
			nameInput.setText("");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			nameInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(FillProfileActivity.this, R.color.application_theme), PorterDuff.Mode.SRC_ATOP);
		}
		nameInput.clearFocus();
		textView.requestLayout();

		avatarView = (SimpleDraweeView) findViewById(R.id.me_avatar);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAvatarClick();
			}
		});
		photoDialog = new UserPhotoDialog(this, findViewById(R.id.me_coordinator));
		photoDialog.setListener(this);
		photoDialog.getRootView().setVisibility(View.GONE);
	}

	private void loadAvatar() {
		String imageUrl = getApp().getAccountAvatarFullUrl();
		String crc = getApp().getSettings().getStringOrNull("avatar_crc");
		// The avatar is loaded only when a stored avatar crc exists. The full image renders
		// progressively, the plain avatar URL serves as the low-resolution request, and the view's
		// old controller is passed to the builder.
		if (!TextUtils.isEmpty(crc)) {
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(imageUrl))
					.setProgressiveRenderingEnabled(true)
					.build();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(avatarView.getController())
					.setLowResImageRequest(ImageRequest.fromUri(getApp().getAccountAvatarUrl()))
					.build();
			avatarView.setController(controller);
		}
	}

	/**
	 * Transparent text keeps the button's size while the progress view is visible, and clicks are
	 * blocked until hideLoading.
	 */
	void showLoading() {
		submitButton.setClickable(false);
		submitButton.setTextColor(Color.TRANSPARENT);
		progressView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		submitButton.setClickable(true);
		submitButton.setTextColor(Color.WHITE);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * GCMUtils.register is called before opening the main screen, which receives the
	 * just_registered extra.
	 */
	void goToMainScreen() {
		GCMUtils.register(this);
		Intent intent = new Intent(FillProfileActivity.this, MainFragmentActivity.class);
		intent.putExtra("just_registered", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		openActivity(intent);
	}

	void onAvatarClick() {
		// With the name field focused, the keyboard is hidden first and the dialog is shown 200 ms
		// later, posted on the dialog's root view.
		if (!nameInput.isFocused()) {
			photoDialog.show();
		} else {
			hideKeyboard(nameInput);
			photoDialog.getRootView().postDelayed(new Runnable() {
				@Override
				public void run() {
					photoDialog.show();
				}
			}, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo dialog gets every activity result first, before the superclass handles it.
		photoDialog.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the photo dialog if hide reports it was open; only when hide returns
		// false is the user asked to confirm leaving.
		if (!photoDialog.hide())
			Utils.showConfirmDialog(this, new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					FillProfileActivity.this.finish();
				}
			});
	}

	@Override
	public void onPhotoSelected(Bitmap photo) {
		// The picked photo is shown at once and uploaded through the global presenter; the camera
		// stays allowed unless the settings restrict it.
		photoDialog.setAllowCamera(this, !getApp().getSettings().isCameraRestricted());
		avatarView.setImageBitmap(photo);
		getApp().getGlobalPresenter().uploadAvatar(getApp(), photo);
	}

	@Override
	public void onAvatarSelected(long avatarId, Uri avatarUri) {
		getApp().getGlobalPresenter().setUserAvatar(avatarId, avatarUri);
		photoDialog.setAllowCamera(this, !getApp().getSettings().isCameraRestricted());
		avatarView.setImageURI(avatarUri);
	}

	@Override
	public void onDismissed() {
		getApp().getGlobalPresenter().cancelAvatarUpload();
	}

	public void onEvent(PhotoDeletedEvent event) {
		// After a photo is deleted, the camera option is turned off and the avatar view's
		// hierarchy is reset.
		photoDialog.setAllowCamera(this, false);
		avatarView.getHierarchy().reset();
	}

	public void onEvent(UserAvatarSetEvent event) {
		photoDialog.setAllowCamera(this, !getApp().getSettings().isCameraRestricted());
	}

	public void onEvent(UserPhotoUploadedEvent event) {

	}

	public void onEvent(ApiErrorEvent event) {
		// An avatar request failure also resets the avatar view, and any API error ends the
		// loading state.
		if (event.isAvatarRequest()) {
			avatarView.getHierarchy().reset();
		}
		hideLoading();
	}

	public void onEvent(ConnectionTypeChangedEvent event) {
		photoDialog.refreshAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFromEvents();
	}

	//////////////////////////////// PROFILE VIEW ////////////////////////////////

	@Override
	public String getUserName() {
		return nameInput.getText().toString();
	}

	@Override
	public void onSaveUserNameError(ApiError error) {
		hideLoading();
		handleApiError(error);
	}

	@Override
	public void onGeneralError(ApiError error) {
		hideLoading();
		handleApiError(error);
	}

	@Override
	public void onDashboardError(ApiError error) {
		handleApiError(error);
		hideLoading();
	}

	@Override
	public void onProfessionsError(ApiError error) {
		handleApiError(error);
		// A professions error is reported, and the user is still sent to the professions category
		// screen.
		openActivity(new Intent(this, ProfessionsCategoriesActivity.class));
	}

	@Override
	public void onDashboardLoaded(long loadTime) {
		// keep the loading state for at least 2.5 seconds in total
		long delay = loadTime < 2500 ? 2500 - loadTime : 1;
		// With a load time of 1000 ms the delay is 1500 ms; with 3000 ms it drops to 1 ms, so
		// tracking and navigation still run from a posted task.
		submitButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnalyticsWrapper.trackFullAccountCreated();
				goToMainScreen();
			}
		}, delay);
	}

	@Override
	public void onAvatarListLoaded(GetAvatarListResponse result) {
		photoDialog.onAvatarsLoaded(result);
	}

	@Override
	public void onAvatarListError(ApiError error) {
		// Network errors show the localized transfer-check text and other errors show their own
		// message, with a retry that reloads the avatar list.
		photoDialog.showRetry(error.isNetworkError() ? TX.getString(R.string.error_checktransfer) : error.getMessage(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.loadAvatarList();
			}
		});
	}

	@Override
	public void onAvatarRequiredError(ApiError error) {
		hideLoading();
		handleApiError(error);
		// The dialog is opened if it is not already showing, so the user can pick the required
		// avatar.
		if (!photoDialog.isShowing()) photoDialog.show();
	}
}
