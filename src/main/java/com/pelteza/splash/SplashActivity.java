/*
 * Launch screen that requests init data from the API, shows branding and terms, and then routes
 * the user onward. The flow runs onCreate, then requestInit. On success applyInitResponse follows;
 * on failure showInitError follows, and its retry calls requestInit again. After the language
 * load, navigateNext picks the profile path, the completion of a pending registration, or the
 * start UI. The start UI leads to openVerification, which opens ChooseModeActivity when no phone
 * is stored and manual SMS verification otherwise. While the screen is registered for events, a
 * UserLoginErrorEvent replaces the message text.
 */
package com.pelteza.splash;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.AccountFinalizeResponse;
import com.pelteza.api.response.InitResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.controls.DrawableAlignedButton;
import com.pelteza.events.UserLoginErrorEvent;
import com.pelteza.localization.LanguageLoader;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.registation.interrupted.RegistrationActivity;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.registation.sms.ManualSmsVerificationActivity;
import com.pelteza.uiutils.TextChangeAnimation;
import com.pelteza.uiutils.UiUtils;

public class SplashActivity extends CheckMateActivity {

   private TextView taglineTwo;
   private TextView messageText;
   private TextView retryButton;
   private TextView errorMessage;
   private TextView termsText;
   /**
    * Read from the show_profile_dialog extra. When true, navigateNext skips every other route and
    * calls openFillProfileOrMain.
    */
   private boolean showProfileDialog;
   /**
    * Hidden by showInitError together with the progress bar, and shown again by the retry button.
    */
   FrameLayout loadingContainer;
   ProgressBar progressBar;
   private DrawableAlignedButton startButton;
   private TextView taglineOne;
   private ImageView errorIcon;
   /**
    * Stays unseen until showInitError animates it in; the retry button hides it again.
    */
   View errorPanel;
   private TextView titleText;
   private View footer;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         // Terminate the process when asked to exit
         if(extras.getBoolean("Exit me", false)) {
            this.finish();
            System.exit(1);
            return;
         }

         this.showProfileDialog = extras.getBoolean("show_profile_dialog");
      }

      TX.setActivityLayout(this, 2130968610, this.getLanguageCode());
      this.initViews();
      AnalyticsWrapper.initialize(this.getApp());
      this.registerForEvents();
      // Sent last, after the views are bound, because its callbacks write to those views.
      this.requestInit();
   }

   private void initViews() {
      this.titleText = (TextView)this.findViewById(2131820785);
      this.messageText = (TextView)this.findViewById(2131820790);
      this.taglineOne = (TextView)this.findViewById(2131820786);
      this.taglineTwo = (TextView)this.findViewById(2131820791);
      this.startButton = (DrawableAlignedButton)this.findViewById(2131820781);
      this.startButton.setText(TX.getString(2131427830));
      this.startButton.setImage(2130838800);
      this.taglineOne.setText(TX.getString(2131427835));
      this.taglineTwo.setText(TX.getString(2131427836));
      this.progressBar = (ProgressBar)this.findViewById(2131820788);
      this.errorPanel = this.findViewById(2131820792);
      this.retryButton = (TextView)this.errorPanel.findViewById(2131820795);
      this.errorMessage = (TextView)this.errorPanel.findViewById(2131820794);
      this.loadingContainer = (FrameLayout)this.findViewById(2131820789);
      this.errorIcon = (ImageView)this.findViewById(2131820793);
      this.termsText = (TextView)this.findViewById(2131820799);
      // Starts invisible; showStartUi fades it in, after applyInitResponse has filled it, and only
      // when terms are not yet accepted.
      this.termsText.setVisibility(View.INVISIBLE);
      this.footer = this.findViewById(2131820787);
      // With a navigation bar, the footer's top margin shrinks by Utils.dpToPx(this, 15). If that
      // returns 30 and the margin is 40, the margin becomes 10; the other margins keep their
      // values.
      if(Utils.hasNavigationBar(this)) {
         RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.footer.getLayoutParams();
         layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin - Utils.dpToPx(this, 15), layoutParams.rightMargin, layoutParams.bottomMargin);
         this.footer.setLayoutParams(layoutParams);
      }

      this.animateTaglines();
      getApp().applyTypeface(this.titleText, 3);
      getApp().applyTypeface(this.messageText, 3);
      getApp().applyTypeface(this.taglineOne, 3);
      getApp().applyTypeface(this.taglineTwo, 3);
      this.tintProgressBar();
   }

   private void animateTaglines() {
      (new TextChangeAnimation(this.taglineTwo, this.messageText)).setAnimations(AnimationUtils.loadAnimation(this, 2131034152), AnimationUtils.loadAnimation(this, 2131034151));
   }

   private void tintProgressBar() {
      // Only below API 21 is the indeterminate drawable filtered; newer versions keep it as it is.
      // LightingColorFilter multiplies each pixel by its first argument and adds the color.
      if(Build.VERSION.SDK_INT < 21) {
         int color = ContextCompat.getColor(this, 2131755012);
         LightingColorFilter filter = new LightingColorFilter(-16777216, color);
         this.progressBar.getIndeterminateDrawable().setColorFilter(filter);
      }

   }

   /**
    * If terms were already accepted, this skips the start button and goes straight to
    * openVerification. Otherwise the button is wired to that same call, the button and terms fade
    * in, and the footer and message fade out.
    */
   private void showStartUi() {
      if(CheckMateApp.getInstance().getSettings().isTermsAccepted()) {
         this.openVerification();
      } else {
         this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               SplashActivity.this.openVerification();
            }
         });
         UiUtils.fadeIn(this.startButton, 300);
         UiUtils.fadeIn(this.termsText, 300);
         UiUtils.fadeOut(this.footer, 200);
         UiUtils.fadeOut(this.messageText, 300);
      }

   }

   /**
    * Called from onCreate and from the retry button. It stores "en" under lang_locale. It resets
    * the button text when TX.hasStrings holds for "en" with a null language, or for the language
    * itself. It reveals three views that showInitError hides, then sends init with "en" and the
    * current language. Exceptions from either handler are printed and dropped, so the screen stays
    * as it is.
    */
   final void requestInit() {
      final String language = this.getLanguageCode();
      this.getApp().getSettings().putString("lang_locale", "en");
      if(language == null && TX.hasStrings(this, "en")) {
         this.startButton.setText(TX.getString(2131427830));
      } else if(TX.hasStrings(this, language)) {
         this.startButton.setText(TX.getString(2131427830));
      }

      this.findViewById(2131820796).setVisibility(View.VISIBLE);
      this.findViewById(2131820797).setVisibility(View.VISIBLE);
      this.findViewById(2131820798).setVisibility(View.VISIBLE);
      this.getApi().init("en", language, new BaseCallback<InitResponse>() {
         @Override
         public void onError(ApiError error) {
            try {
               SplashActivity.this.showInitError(error);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public void onResult(InitResponse response) {
            try {
               SplashActivity.this.applyInitResponse(response);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
   }

   /**
    * Saves the init settings first, then animates taglineOne over to the splash title. It builds
    * the terms line by putting the terms URL in place of %s, renders it as HTML with clickable
    * links, a zero highlight color and no underlines. Navigation waits for the language loader,
    * and a result of either kind or no language all continue to navigateNext.
    */
   private void applyInitResponse(InitResponse response) {
      getApp().saveInitSettings(response);
      this.titleText.setText(response.getSplashText2());
      TextChangeAnimation animation = new TextChangeAnimation(this.taglineOne, this.titleText);
      animation.loadAnimations(this, 2131034152, 2131034151);
      animation.start();
      String terms = TX.getString(2131427832).replace("%s", response.getTermsUrl());
      this.termsText.setText(Html.fromHtml(terms));
      this.termsText.setHighlightColor(0);
      UiUtils.stripUrlUnderlines(this.termsText);
      this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
      LanguageLoader loader = new LanguageLoader(this.getLanguageCode());
      loader.setListener(new LanguageLoader.LanguageLoadingListener() {
         @Override
         public void onLanguageResult(boolean success, String language) {
            SplashActivity.this.navigateNext();
         }

         @Override
         public void onNoLanguage() {
            SplashActivity.this.navigateNext();
         }
      });
      loader.loadLanguage(this.getApp(), response, true);
   }

   /**
    * Order matters: the profile extra wins first. Next, a pending registration with an existing
    * account is finalized. Anything else shows the start UI; for example, a pending registration
    * with no account falls through to showStartUi.
    */
   final void navigateNext() {
      if(this.showProfileDialog) {
         this.openFillProfileOrMain();
      } else if(this.getApp().getSettings().isRegistrationPending() && this.getApp().hasAccount()) {
         this.finalizeRegistration2();
      } else {
         this.showStartUi();
      }

   }

   /**
    * An error whose code equals INSUFFICIENT_PROF_IDS opens the professions screen; any other
    * error goes to handleApiError, and the screen stays. A result with isRegCompleted true opens
    * RegistrationActivity; false goes to openFillProfileOrMain.
    */
   private void finalizeRegistration2() {
      Log.v("SplashActivity", "finalizeRegistration() called");
      this.getApi().finalizeAccount(new BaseCallback<AccountFinalizeResponse>() {
         @Override
         public void onError(ApiError error) {
            if(error.getCode().equals("INSUFFICIENT_PROF_IDS")) {
               SplashActivity.this.openProfessions();
            } else {
               SplashActivity.this.handleApiError(error);
            }

         }

         @Override
         public void onResult(AccountFinalizeResponse response) {
            if(response.isRegCompleted()) {
               SplashActivity.this.openRegistration();
            } else {
               SplashActivity.this.openFillProfileOrMain();
            }

         }
      });
   }

   final void openRegistration() {
      Intent intent = new Intent(this, RegistrationActivity.class);
      this.openActivity(intent);
   }

   final void openProfessions() {
      // the professions found in the phone book are confirmed first, where the phone book was searched
      Intent intent = new Intent(this, this.getApp().getSettings().isContactsParsingEnabled()
              ? com.pelteza.activities.ContactsProfessionsActivity.class : ProfessionsCategoriesActivity.class);
      this.openActivity(intent);
   }

   /**
    * Errors that are neither network nor unknown-server errors show the server's message without
    * the icon; those two kinds show the icon and a fixed localized string. The three views that
    * requestInit revealed are hidden again. The retry button restores the loading state and calls
    * requestInit. The error is still passed to handleApiError.
    */
   private void showInitError(ApiError error) {
      String message;
      if(!error.isNetworkError() && !error.isUnknownServerError()) {
         message = error.getMessage();
         this.errorIcon.setVisibility(View.GONE);
      } else {
         this.errorIcon.setVisibility(View.VISIBLE);
         message = TX.getString(2131427530);
      }

      this.findViewById(2131820796).setVisibility(View.INVISIBLE);
      this.findViewById(2131820797).setVisibility(View.INVISIBLE);
      this.findViewById(2131820798).setVisibility(View.INVISIBLE);
      this.errorMessage.setText(message);
      this.retryButton.setText(TX.getString(2131427484));
      this.retryButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            SplashActivity.this.errorPanel.setVisibility(View.GONE);
            SplashActivity.this.progressBar.setVisibility(View.VISIBLE);
            SplashActivity.this.loadingContainer.setVisibility(View.VISIBLE);
            SplashActivity.this.requestInit();
         }
      });
      Animation animation = AnimationUtils.loadAnimation(this, 2131034142);
      this.errorPanel.startAnimation(animation);
      this.errorPanel.setVisibility(View.VISIBLE);
      this.progressBar.setVisibility(View.GONE);
      this.loadingContainer.setVisibility(View.INVISIBLE);
      this.handleApiError(error);
   }

   /**
    * An incomplete registration goes to FillProfileActivity and keeps the pending flag. Otherwise
    * the flag is cleared before the main screen opens with just_registered, so a later launch does
    * not finalize again.
    */
   final void openFillProfileOrMain() {
      Intent intent;
      if(CheckMateApp.getInstance().isRegistrationIncomplete()) {
         intent = new Intent(this, FillProfileActivity.class);
      } else {
         CheckMateApp.getInstance().getSettings().clearRegistrationPending();
         intent = new Intent(this, MainFragmentActivity.class);
         intent.putExtra("just_registered", true);
      }

      this.openActivity(intent);
   }

   final void openVerification() {
      // Acceptance is recorded before leaving, so on the next launch showStartUi comes straight
      // here.
      CheckMateApp.getInstance().getSettings().acceptTerms();
      Intent intent;
      if(this.getApp().getSettings().getPhone() == null) {
         intent = new Intent(this, ChooseModeActivity.class);
      } else {
         intent = new Intent(this, ManualSmsVerificationActivity.class);
      }

      // NEW_TASK with CLEAR_TASK drops the existing task, so Back cannot return to this screen.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.openActivity(intent);
   }

   /**
    * A network error shows the same fixed string as showInitError; any other error shows its own
    * message. messageText then takes the place of taglineTwo, and the progress bar is hidden.
    */
   public void onEvent(UserLoginErrorEvent event) {
      ApiError error = event.getError();
      String message;
      if(error.isNetworkError()) {
         message = TX.getString(2131427530);
      } else {
         message = error.getMessage();
      }

      this.messageText.setText(message);
      this.progressBar.setVisibility(View.GONE);
      this.messageText.setVisibility(View.VISIBLE);
      this.taglineTwo.setVisibility(View.GONE);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Matches registerForEvents in onCreate.
      this.unregisterFromEvents();
   }
}
