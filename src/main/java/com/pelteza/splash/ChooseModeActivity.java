/*
 * Screen that offers two ways to start: phone verification, or a preview registration followed by
 * city detection. The preview path runs from the button click to
 * ChooseModePresenter.submitRegistration, then onRegistered, detectLocation and
 * presenter.locateCity. Lookup errors, update errors, a city the presenter passes back, and a
 * ten-second wait without a location fix all end in CityActivity through navigateToCity. Events
 * are registered in onCreate and unregistered in onDestroy. Between those calls, onEvent opens the
 * main screen when registration finishes in preview mode.
 */
package com.pelteza.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.events.RegistrationFinishedEvent;
import com.pelteza.localization.TX;
import com.pelteza.location.UserLocationProvider;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.registation.VerifyPhoneActivity;
import com.pelteza.registation.city.CityActivity;
import com.pelteza.uiutils.UiUtils;

public class ChooseModeActivity extends CheckMateActivity implements ChooseModeView {

   /**
    * Created last in onCreate, after the views are bound, with this activity as its
    * ChooseModeView.
    */
   ChooseModePresenter presenter;
   View contentView;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      TX.setActivityLayout(this, 2130968604, this.getLanguageCode());
      this.initViews();
      this.registerForEvents();
      this.presenter = new ChooseModePresenter(this);
   }

   private void initViews() {
      View verifyButton = this.findViewById(2131820750);
      verifyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ChooseModeActivity.this.getApp().setForcedUpdate(false);
            Intent intent = new Intent(ChooseModeActivity.this, VerifyPhoneActivity.class);
            ChooseModeActivity.this.openActivity(intent);
         }
      });
      View previewButton = this.findViewById(2131820749);
      previewButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            UiUtils.fadeIn(ChooseModeActivity.this.contentView, 300);
            ChooseModeActivity.this.getApp().setForcedUpdate(true);
            ChooseModeActivity.this.presenter.submitRegistration();
            UiUtils.fadeIn(ChooseModeActivity.this.contentView, 300);
         }
      });
      TextView textView = (TextView)this.findViewById(2131820748);
      // Replaces each literal two-character backslash-n sequence in the localized text with
      // whatever Utils.getLineSeparator returns.
      textView.setText(TX.getString(2131427803).replace("\\n", Utils.getLineSeparator()));
      textView = (TextView)this.findViewById(2131820816);
      textView.setText(TX.getString(2131427756).replace("\\n", Utils.getLineSeparator()));
      this.contentView = this.findViewById(2131821208);
      UiUtils.setBackgroundBitmap(this.contentView);
   }

   @Override
   public void onRegistered() {
      // Registration succeeded, so city detection starts.
      this.detectLocation();
   }

   @Override
   public void showError(ApiError error) {
      this.handleApiError(error);
   }

   @Override
   public void onUpdateCityError(ApiError error) {
      this.handleApiError(error);
      // A failed city update is reported first and then still moves the user on to manual city
      // choice.
      this.navigateToCity();
   }

   @Override
   public void onCityLocated(long cityId, String area, String country) {
      // The id, area and country are not used here; every call ends in CityActivity.
      this.navigateToCity();
   }

   @Override
   public void onLocateCityError(ApiError error) {
      this.handleApiError(error);
      this.navigateToCity();
   }

   /**
    * After registerForEvents, this returns at once outside preview mode. In preview mode a pending
    * registration is tracked and then cleared, so a repeated event does not track it again. The
    * main screen then opens with just_registered set.
    */
   public void onEvent(RegistrationFinishedEvent event) {
      if(!this.getApp().getSettings().isPreviewMode()) {
         return; // a phone sign-up goes on from its own screens
      }
      if(this.getApp().getSettings().isRegistrationPending()) {
         AnalyticsWrapper.trackPreviewModeRegistered();
         this.getApp().getSettings().clearRegistrationPending();
      }

      Intent intent = new Intent(this, MainFragmentActivity.class);
      intent.putExtra("just_registered", true);
      this.openActivity(intent);
   }

   /**
    * Installs a listener that removes itself once it fires, and starts the provider. A location
    * fix stops the provider and passes the coordinates to presenter.locateCity.
    * onLocationUnavailable does nothing, so without a fix only the delayed check below moves the
    * user on.
    */
   public void detectLocation() {
      final UserLocationProvider provider = this.getApp().getLocationProvider();
      provider.setLocationListener(new UserLocationProvider.OnLocationListener() {
         @Override
         public void onLocationFound(double latitude, double longitude) {
            // Stopping the provider and clearing the listener makes the timeout check see a null
            // listener, so it leaves the flow to locateCity.
            provider.stop(ChooseModeActivity.this);
            provider.setLocationListener((UserLocationProvider.OnLocationListener)null);
            ChooseModeActivity.this.presenter.locateCity(latitude, longitude);
         }

         @Override
         public void onLocationUnavailable() {
         }
      });
      provider.start(this);
      // Fall back to manual city selection if no location arrives in time
      this.getWindow().getDecorView().postDelayed(new Runnable() {
         @Override
         public void run() {
            try {
               // Both conditions must hold. A fix found at 4 s has already cleared the listener,
               // so nothing happens at 10 s. With no fix, the provider is stopped and the user
               // goes to city choice. Any exception is printed and swallowed.
               if(provider.isListening() && provider.getLocationListener() != null) {
                  provider.stop(ChooseModeActivity.this);
                  ChooseModeActivity.this.navigateToCity();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }, 10000L);
   }

   /**
    * Finishing after starting CityActivity keeps Back on the city screen from returning here.
    */
   final void navigateToCity() {
      this.startActivity(new Intent(this, CityActivity.class));
      this.finish();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Pairs with registerForEvents in onCreate.
      this.unregisterFromEvents();
   }
}
