/*
 * Shows a loading screen while an interrupted registration finishes, then sends the user on to the
 * next screen. onCreate builds the splash layout and starts the presenter's init step. After that,
 * event-bus events decide what happens: a finished-registration event picks the next screen once,
 * and an init API error offers a retry or closes the current activity. Back presses ask for
 * confirmation before exiting through the splash screen.
 */
package com.pelteza.registation.interrupted;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.RegistrationFinishedEvent;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.splash.SplashActivity;
import com.pelteza.uiutils.Dialogs;
import com.pelteza.uiutils.UiUtils;

import de.greenrobot.event.EventBus;

public class RegistrationActivity extends CheckMateActivity implements InterruptedRegistrationView {

	private InterruptedRegistrationPresenter presenter;
	/**
	 * Set when navigation starts, so repeated registration-finished events do not open the next
	 * screen twice.
	 */
	private boolean navigating = false;
	/**
	 * True while the exit confirmation is open, so further back presses do not stack dialogs; it
	 * is reset only when the dialog is cancelled.
	 */
	boolean exitDialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.BLACK);
		TX.setActivityLayout(this, R.layout.activity_splash, getLanguageCode());
		setupWindow();
		AnalyticsWrapper.initialize(getApp());
		showLoadingScreen();
		presenter = new InterruptedRegistrationPresenter(this);
		presenter.loadInit();
	}

	private void showLoadingScreen() {
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading_layout);
		TextView tvLoading = (TextView) findViewById(R.id.tv_loading);
		String strLoading = TX.getString(R.string.loading_dots);
		// The localized text holds a literal backslash-n sequence, which is replaced by the
		// platform line separator.
		tvLoading.setText(strLoading.replace("\\n", Utils.getLineSeparator()));
		UiUtils.setBackgroundBitmap(loading);
		loading.setVisibility(View.VISIBLE);
	}

	private void navigateOnRegistered() {
		navigating = true;
		boolean incompleteRegistration = getApp().isRegistrationIncomplete();
		boolean profileRequired = getApp().getSettings().isShowProfileOnReg();

		// Preview mode clears the pending registration and goes straight to the main screen
		// through openActivity, without the task-clearing flags used below.
		if (getApp().getSettings().isPreviewMode()) {
			getApp().getSettings().clearRegistrationPending();
			Intent intent = new Intent(this, MainFragmentActivity.class);
			intent.putExtra("just_registered", true);
			openActivity(intent);
		} else {
			Intent intent;
			// An unfilled profile always leads to the profile form. A filled one still does when
			// registration is incomplete and the settings require a profile on registration; only
			// otherwise is the pending flag cleared and the main screen opened.
			if (!getApp().getSettings().isProfileFilled()) {
				intent = new Intent(RegistrationActivity.this, FillProfileActivity.class);
			} else if (incompleteRegistration && profileRequired) {
				intent = new Intent(RegistrationActivity.this, FillProfileActivity.class);
			} else {
				getApp().getSettings().clearRegistrationPending();
				intent = new Intent(RegistrationActivity.this, MainFragmentActivity.class);
				intent.putExtra("just_registered", true);
			}

			// Clearing the task makes the next screen the only one on the back stack, so back
			// cannot return to this loading screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		}
	}

	@Override
	public void onInitError(ApiError error) {

	}

	@Override
	public void onBackPressed() {
		if (!exitDialogShown) confirmExit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the view stops a late init error callback from reaching this destroyed
		// activity.
		presenter.setView(null);
		if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
	}

	private void confirmExit() {
		exitDialogShown = true;
		Utils.showConfirmDialogWithCancel(this, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				// Confirming exits by opening the splash screen with the "Exit me" extra and
				// CLEAR_TOP, then finishing this activity.
				Intent exitIntent = new Intent(RegistrationActivity.this, SplashActivity.class);
				exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				exitIntent.putExtra("Exit me", true);
				CheckMateApp.getInstance().startActivityWithIntent(exitIntent);
				dialog.dismiss();
				RegistrationActivity.this.finish();
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exitDialogShown = false;
			}
		});
	}

	public void onEvent(RegistrationFinishedEvent event) {
		if (!navigating) {
			navigateOnRegistered();
		}
	}

	public void onEvent(ApiErrorEvent event) {
		if (event.isInit()) {
			// Only init errors are shown here. The first button retries through the global
			// presenter's refresh, and the second finishes whatever activity the app reports as
			// current.
			Dialogs.showErrorDialog(getApp(), event.errorTitle, event.errorText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					getApp().getGlobalPresenter().refresh();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int i) {
					getApp().getCurrentActivity().finish();
				}
			});
		}
	}
}
