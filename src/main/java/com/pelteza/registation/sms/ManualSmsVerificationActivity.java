/*
 * Runs the manual SMS-code step of phone registration. It shows which number the code went to and
 * takes a code from the input field, from an intent URI or from fillCode, then hands it to the
 * presenter. The presenter answers through the PhoneConfirmView callbacks, and the four
 * verification and code-request callbacks hold their UI updates until at least 2.5 seconds after
 * the request, behind one shared progressDialog. After a successful check the card fades into a
 * background layout; if registration is not complete, a location lookup leads to city selection,
 * while a RegistrationFinishedEvent leads to the main or profile screen. The flags exitRequested
 * and registrationFinished keep the exit dialog and a late event from both navigating.
 */
package com.pelteza.registation.sms;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.SelectableEdittext;
import com.pelteza.events.RegistrationFinishedEvent;
import com.pelteza.localization.TX;
import com.pelteza.location.UserLocationProvider;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.registation.VerifyPhoneActivity;
import com.pelteza.registation.city.CityActivity;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.splash.SplashActivity;
import com.pelteza.uiutils.LinkTouchMovementMethod;
import com.pelteza.uiutils.MaskWatcher;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class ManualSmsVerificationActivity extends CheckMateActivity implements PhoneConfirmView {

	SelectableEdittext smsCodeInput;
	RelativeLayout backgroundLayout;
	CardView cardView;
	/**
	 * Set only by onEvent and read when the exit dialog is cancelled, so a registration that
	 * finished while the dialog was open still navigates afterwards.
	 */
	boolean registrationFinished;
	PhoneConfirmPresenter presenter;
	/**
	 * Shared by the verify, resend and code-request flows, and its showing state is the guard
	 * against submitting a second code while one is pending. onCodeRequested and
	 * onCodeRequestError set it back to null, so the next verifyCode builds a new dialog with the
	 * sending text.
	 */
	Dialog progressDialog;
	TextView resendButton;
	CircularProgressView progressView;
	private MaskWatcher codeWatcher;
	/**
	 * True while the exit confirmation is open; it stops back from opening a second dialog and
	 * keeps onEvent from navigating underneath it.
	 */
	boolean exitRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TX.setActivityLayout(this, R.layout.activity_verify_sms, getLanguageCode());
		getWindow().setBackgroundDrawable(null);
		// Created before initViews because the click listeners and handleIntent set up there can
		// call into the presenter right away.
		presenter = new PhoneConfirmPresenter(this, true);
		initViews();
		registerForEvents();
		// The receiver is switched on here and in onResume, and switched off in onStop, so it is
		// enabled only while this screen is between those calls.
		enableSmsReceiver();
	}

	private void initViews()
	{
		setupToolbar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setTitle(TX.getString(2131427824));
			getSupportActionBar().setTitle(String.format(TX.getString(R.string.verify_phone_title), getApp().getSettings().getPhone()));
			getSupportActionBar().setHomeButtonEnabled(false);
		}
		cardView = (CardView) findViewById(R.id.card_view);
		TextView registrationSentTo = (TextView) findViewById(R.id.registration_sent_to);
		SpannableString description = buildDescription();
		registrationSentTo.setText(description);
		registrationSentTo.setMovementMethod(new LinkTouchMovementMethod());
		// Highlight colour 0 is transparent, so tapping a link in the description draws no
		// selection box.
		registrationSentTo.setHighlightColor(0);
		registrationSentTo.setTypeface(getApp().getTypeface(Typeface.BOLD));
		smsCodeInput = (SelectableEdittext) findViewById(R.id.sms_code_input);
		setupCodeInput();
		progressView = (CircularProgressView) findViewById(R.id.progress);
		resendButton = (TextView) findViewById(R.id.resend_sms_btn);
		resendButton.setText(TX.getString(R.string.registration_resend_sms));
		resendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToVerifyPhone();
			}
		});
		// A failure to decode or set the background image is only logged; the screen still works
		// on its plain layout.
		try
		{
			backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
			loadBackgroundImage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// During registration the card is faded straight over to the background layout; see
		// showBackgroundCard.
		if (getApp().getSettings().getBoolean("isRegistering")) {
			showBackgroundCard();
		}
		findViewById(R.id.input_no_sms).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The resend button stays disabled until onCodeRequested or onCodeRequestError
				// enables it again after their delay.
				progressDialog = createProgressDialog(TX.getString(R.string.resend_sms_progress));
				progressDialog.show();
				presenter.requestVerificationCode();
				resendButton.setEnabled(false);
			}
		});
		((TextView) findViewById(R.id.tv_dialog_title)).setText(TX.getString(R.string.registration_second_sms_disabled)
				.replace("\\n",
						Utils.getLineSeparator()));
		// handleIntent returns true only when the intent carried a code that is now being
		// verified, so the keyboard is raised only when the user still has to type.
		if (!handleIntent(getIntent()))
		{
			showKeyboard(smsCodeInput, 200);
		}
	}

	/**
	 * Bolds the phone number where the %1$s placeholder stood. For example, with the template
	 * "Sent to %1$s" and the phone "+15551234", the placeholder is at index 8, so the span covers
	 * 8 to 17 of the formatted text. A null template gives an empty description.
	 */
	private SpannableString buildDescription()
	{
		String temp = TX.getString(R.string.registration_sent_sms_to);
		if (temp == null)
		{
			return new SpannableString("");
		}
		String name = getApp().getSettings().getPhone();
		int startname = temp.indexOf("%1$s");
		int endname = startname + name.length();
		SpannableString descriptionString = new SpannableString(String.format(temp, name));
		descriptionString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startname, endname, 18);
		return descriptionString;
	}

	/**
	 * Clears the stored phone and the task, so the phone screen starts empty and back cannot
	 * return here.
	 */
	final void goToVerifyPhone()
	{
		getApp().getSettings().setPhone(null);
		Intent intent = new Intent(this, VerifyPhoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.exit_elastic, R.anim.stay);
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableSmsReceiver();
		try{
			// mutate() gives this field its own drawable state, so the grey tint does not spread
			// to other views sharing the drawable; onStop clears it.
			smsCodeInput.getBackground().mutate().setColorFilter(Color.parseColor("#D8D8D8"), PorterDuff.Mode.SRC_ATOP);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it opens the exit confirmation, and only once
		// while that dialog is up.
		if(!exitRequested){
			confirmExit();
		}
	}

	/**
	 * Confirming leaves through SplashActivity with the "Exit me" extra and finishes this
	 * activity. Cancelling resets the flag and replays any navigation that onEvent held back
	 * meanwhile.
	 */
	private void confirmExit(){
		exitRequested = true;
		Utils.showConfirmDialogWithCancel(this,
				new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Intent intent = new Intent(ManualSmsVerificationActivity.this,SplashActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("Exit me", true);
						getApp().startActivityWithIntent(intent);
						dialog.dismiss();
						finish();
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						exitRequested = false;
						dialog.cancel();
						// Регистрация завершилась, пока был открыт диалог выхода
						if(registrationFinished){
							if (getApp().getSettings().isRegistered())
							{
								goToMainAfterRegistration();
							}
							else
							{
								goToFillProfile();
							}
						}
					}
				});
	}

	private void setupCodeInput()
	{
		smsCodeInput.setHint("--- ---");
		codeWatcher = new MaskWatcher(smsCodeInput, new MaskWatcher.OnCodeEnteredListener()
		{
			@Override
			public void onCodeEntered(final String code)
			{
				// Codes that finish while a progress dialog is already showing are dropped, so
				// only one submission is pending at a time.
				boolean dialogShown = progressDialog != null && progressDialog.isShowing();
				if (!dialogShown)
				{
					verifyCode(code);
				}
			}
		});
		smsCodeInput.addTextChangedListener(codeWatcher);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * The checks run in a fixed order. In switching mode, the code goes to the top
	 * SwitchModeAwareActivity and this screen closes. A stored user id and token lead to the main
	 * screen. A missing hash or phone leads to the splash. Only otherwise is a code from the URI
	 * filled in and verified, which is the only case that returns true.
	 */
	private boolean handleIntent(Intent intent)
	{
		if (getApp().getSettings().isSwitchingMode())
		{
			final CheckMateActivity topAlert = getApp().getCurrentActivity();
			if (topAlert != null && topAlert instanceof SwitchModeAwareActivity)
			{
				((SwitchModeAwareActivity) topAlert).onSmsCodeReceived(extractCodeFromIntent(intent));
			}
			finish();
			return false;
		}
		if ((getApp().getSettings().getUserIdAsLong() > 0 && getApp().getSettings().getAuthToken() != null))
		{
			Intent congratsIntent = new Intent(this, MainFragmentActivity.class);
			congratsIntent.addFlags(65536);
			startActivity(congratsIntent);
			finish();
			return false;
		}
		if (getApp().getSettings().getHash() == null || getApp().getSettings().getPhone() == null)
		{
			Intent splashIntent = new Intent(this, SplashActivity.class);
			splashIntent.addFlags(65536);
			startActivity(splashIntent);
			finish();
			return false;
		}
		String intentCode = extractCodeFromIntent(intent);
		if (!TextUtils.isEmpty(intentCode))
		{
			smsCodeInput.setText(intentCode);
			smsCodeInput.setSelection(7);
			verifyCode(intentCode);
			return true;
		}
		return false;
	}

	/**
	 * With the "checkmate" scheme the code is the "c" query parameter; any other URI gives its
	 * last path segment, so a path ending in /123456 yields "123456". No data gives null.
	 */
	private String extractCodeFromIntent(Intent intent)
	{
		Uri data = intent.getData();
		if (data == null)
			return null;
		if (data.getScheme().equals("checkmate"))
		{
			return data.getQueryParameter("c");
		}
		return data.getLastPathSegment();
	}

	/**
	 * Fills the field and goes through the same guarded verifyCode path as a typed code.
	 */
	public void fillCode(String code)
	{
		smsCodeInput.setText(code);
		smsCodeInput.setSelection(code.length() - 1);
		verifyCode(code);
	}

	private void verifyCode(final String code)
	{
		// Resend is disabled even when the submit is skipped, and a later response callback
		// enables it again.
		resendButton.setEnabled(false);
		boolean dialogShown = progressDialog != null && progressDialog.isShowing();
		if (!dialogShown)
		{
			presenter.submitVerificationCode(code);
			// An existing dialog is reused as it is, so it keeps the title it was built with.
			if (progressDialog == null)
			{
				progressDialog = createProgressDialog(TX.getString(R.string.registration_sending_sms));
				progressDialog.show();
			}
			else
			{
				progressDialog.show();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user cannot dismiss it while a request runs. The
	 * window flags keep the soft keyboard visible and resizing behind it for the code field.
	 */
	final Dialog createProgressDialog(final String text) {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
		((TextView) contentView.findViewById(R.id.tv_dialog_title)).setText(text);
		Dialog dialog = new MaterialDialog.Builder(this)
				.customView(contentView, false)
				.theme(Theme.LIGHT)
				.cancelable(false)
				.build();
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

	final void showBackgroundCard()
	{
		// Runs only while the background layout is hidden, so repeated calls, from initViews and
		// again after success, animate just once.
		if (backgroundLayout.getVisibility() != View.VISIBLE) {
			final Animation showAnimation = new AlphaAnimation(0.0F, 1.0F);
			showAnimation.setDuration(400L);
			Animation hideAnimation = new AlphaAnimation(1.0F, 0.0F);
			hideAnimation.setDuration(400L);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				// The progress view is reset to zero and shown as the card starts fading out.
				@Override
				public void onAnimationStart(Animation animation) {
					progressView.setVisibility(View.GONE);
					progressView.setProgress(0);
					progressView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE keeps the card's layout space while the background fades in over
					// 400 ms.
					cardView.setVisibility(View.INVISIBLE);
					backgroundLayout.startAnimation(showAnimation);
					backgroundLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			cardView.startAnimation(hideAnimation);
		}
	}

	@Override
	public void onVerificationSuccess(long processingTime, final RegisterStep2Response response) {
		hideKeyboard(smsCodeInput);
		// Detaching the watcher stops any further typed code from being submitted after a success.
		this.smsCodeInput.removeTextChangedListener(this.codeWatcher);
		// The delay pads the wait to the 2.5 s minimum: a 900 ms response waits 1600 ms more,
		// while one of 3000 ms waits only 1 ms.
		long delay = 1L;
		long minProcessingTime = 2500L;
		if (processingTime < minProcessingTime) {
			delay = minProcessingTime - processingTime;
		}

		backgroundLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showBackgroundCard();
					// A response without regCompleted starts the location lookup that ends on city
					// selection; otherwise this runnable does not navigate.
					if(!response.regCompleted){
						requestLocation();
					}
					resendButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delay);
	}

	@Override
	public void onVerificationError(long processingTime, final ApiError error) {
		long delay = 1L;
		long minProcessingTime = 2500L;
		if (processingTime < minProcessingTime) {
			delay = minProcessingTime - processingTime;
		}

		backgroundLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A network error keeps the typed code so the same code can be sent again; any
				// other error clears the field.
				if (!error.isNetworkError()) {
					smsCodeInput.setText("");
				}
				resendButton.setEnabled(true);
				// For an expired code the dialog stays up, retitled, while a new code is
				// requested; onCodeRequested or onCodeRequestError then dismisses it.
				if (error.isSmsCodeExpired()) {
					showCodeResentMessage();
					presenter.requestVerificationCode();
				} else {
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					handleApiError(error);
				}
			}
		}, delay);
	}

	/**
	 * Retitles the dialog already on screen, or builds and shows a new one if none is showing.
	 */
	final void showCodeResentMessage()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			((TextView) progressDialog.findViewById(R.id.tv_dialog_title)).setText(TX.getString(R.string.registration_resending_sms));
		}
		else
		{
			progressDialog = createProgressDialog(TX.getString(R.string.registration_resending_sms));
			progressDialog.show();
		}
	}

	@Override
	public void onCodeRequested(long processingTime) {
		long delay = 1L;
		long minProcessingTime = 2500L;
		if (processingTime < minProcessingTime) {
			delay = minProcessingTime - processingTime;
		}

		backgroundLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Nulling the dialog makes the next verifyCode build a fresh one with the sending
				// text instead of the resend text.
				progressDialog.dismiss();
				progressDialog = null;
				resendButton.setEnabled(true);
			}
		}, delay);
	}

	@Override
	public void onCodeRequestError(long processingTime, final ApiError error) {
		long delay = 1L;
		long minProcessingTime = 2500L;
		if (processingTime < minProcessingTime) {
			delay = minProcessingTime - processingTime;
		}

		backgroundLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				progressDialog = null;
				handleApiError(error);
				resendButton.setEnabled(true);
			}
		}, delay);
	}

	@Override
	public void onCityLocated(long cityId, String cityName, String country) {
		goToCitySelection();
	}

	@Override
	public void onLocateCityError(ApiError error) {
		handleApiError(error);
		goToCitySelection();
	}

	@Override
	public void onUpdateCityError(ApiError error) {
		handleApiError(error);
		goToCitySelection();
	}

	public void goToFillProfile() {
		Intent intent = new Intent(this, FillProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
		finish();
	}

	/**
	 * When a fix arrives, the listener stops the provider and removes itself before asking the
	 * presenter to locate the city. onLocationUnavailable does nothing, so the 10 s check below is
	 * the fallback: if the provider is still listening and the listener is still set, no fix came,
	 * and the screen goes to city selection.
	 */
	public void requestLocation() {
		final UserLocationProvider locationProvider = getApp().getLocationProvider();
		locationProvider.setLocationListener(new UserLocationProvider.OnLocationListener() {
			@Override
			public void onLocationFound(double latitude, double longitude) {
				locationProvider.stop(ManualSmsVerificationActivity.this);
				locationProvider.setLocationListener((UserLocationProvider.OnLocationListener) null);
				presenter.locateCity(latitude, longitude);
			}

			@Override
			public void onLocationUnavailable() {

			}
		});
		locationProvider.start(ManualSmsVerificationActivity.this);
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (locationProvider.isListening() && locationProvider.getLocationListener() != null) {
						locationProvider.stop(ManualSmsVerificationActivity.this);
						goToCitySelection();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10000);
	}

	/**
	 * Finishing here means back from the city screen does not return to code entry.
	 */
	final void goToCitySelection() {
		startActivity(new Intent(this, CityActivity.class));
		finish();
	}

	public void onEvent(RegistrationFinishedEvent event)
	{
		registrationFinished = true;
		// While the exit dialog is open the event is only recorded; the dialog's cancel handler
		// navigates later.
		if(!exitRequested){
			if (getApp().getSettings().isRegistered())
			{
				goToMainAfterRegistration();
			}
			else
			{
				goToFillProfile();
			}
		}
	}

	private void goToMainAfterRegistration() {
		// Unregistering first keeps a repeated event from navigating twice; the "just_registered"
		// extra goes with the cleared-task launch.
		unregisterFromEvents();
		AnalyticsWrapper.trackFullModeRegistered();
		Intent congratulation = new Intent(this, MainFragmentActivity.class);
		congratulation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		congratulation.putExtra("just_registered", true);
		openActivity(congratulation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFromEvents();
		// Stops the provider in case requestLocation left it running when the screen is destroyed.
		UserLocationProvider locationProvider = getApp().getLocationProvider();
		locationProvider.stop(this);
	}

	private void loadBackgroundImage() {
		Resources resources = CheckMateApp.getInstance().getResources();
		int screenHeight = resources.getDisplayMetrics().heightPixels;
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		// The resource is decoded sampled to the screen size, which bounds the bitmap's memory.
		// Before API 16 only setBackgroundDrawable exists, hence the version branch.
		Bitmap blurredBitamp = Utils.decodeSampledResource(CheckMateApp.getInstance().getResources(), R.drawable.bg_sms, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			backgroundLayout.setBackground(new BitmapDrawable(resources, blurredBitamp));
		} else {
			backgroundLayout.setBackgroundDrawable(new BitmapDrawable(resources, blurredBitamp));
		}
	}

	private void enableSmsReceiver() {
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(this, SMSReceiver.class);
		// DONT_KILL_APP changes the receiver's enabled state without stopping the app's process.
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	private void disableSmsReceiver() {
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(this, SMSReceiver.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	protected void onStop() {
		disableSmsReceiver();
		// Removes the grey tint added in onResume; onResume adds it again when the screen returns.
		smsCodeInput.getBackground().clearColorFilter();
		super.onStop();
	}

}
