package com.pelteza.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelteza.api.ApiInterface;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.uiutils.Dialogs;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: knows the application, its API and database, tells the application
 * which screen is in front, and shows messages and API errors.
 * One name per job (callers that use a synonym are pointed at these): getApi (getApiClient),
 * getLanguageCode (getLanguage, getScreenName, getRootLayout, ... as TX.setActivityLayout's language),
 * handleApiError (handleError, showApiError, showErrorDialog, showError(ApiError)),
 * showMessage (showErrorMessage, showToast, showSuccessMessage, showError(String)),
 * openActivity (startActivityWithIntent, launchActivity, launchIntent), setupToolbar (setToolbar,
 * applyToolbar, registerToolbar, setActionBarToolbar), registerForEvents / unregisterFromEvents
 * (registerEventBus, unregisterEventBus, unregisterFromBus), showKeyboard (showSoftKeyboard).
 */
public class CheckMateActivity extends AppCompatActivity {

    public CheckMateApp getApp() {
        return CheckMateApp.getInstance();
    }

    public ApiInterface getApi() {
        return getApp().getApiInterface();
    }

    public SQLiteDatabase getDatabase() {
        return DataBaseManager.getOrCreate(getApp()).getDatabase();
    }

    public String getLanguageCode() {
        return getApp().getSettings().getLang();
    }

    /**
     * Called once the layout is set (screens that never call registerForEvents themselves): the
     * screen starts hearing the app's events through its onEvent methods.
     */
    public void setupWindow() {
        registerForEvents();
    }

    /** Whether the screen is for a signed-in account only; the sign-up screens answer false. */
    protected boolean requiresRegistration() {
        return true;
    }

    /** Whether the toolbar's home button goes back; screens the user may not leave answer false. */
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home && isBackEnabled()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A new language pack is in place; screens registered for events re-read their texts. */
    public void onEvent(com.pelteza.events.LangPackLoadedEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if (getApp().getCurrentActivity() == this) {
            getApp().setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void registerForEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterFromEvents() {
        EventBus.getDefault().unregister(this);
    }

    public void handleApiError(ApiError error) {
        Dialogs.showErrorDialog(getApp(), error.getCode(), error.getMessage(), null, null);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            hideKeyboard(focus);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showKeyboard(final View view, int delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view);
            }
        }, delay);
    }

    /** Ends the screen's setup in onCreate: the screen is reported to analytics. */
    public void finishSetup() {
        com.pelteza.analytics.AnalyticsWrapper.trackScreen(getClass().getSimpleName());
    }
}
