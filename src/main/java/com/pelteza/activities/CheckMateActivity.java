package com.pelteza.activities;

import android.support.v7.app.AppCompatActivity;

import com.pelteza.app.CheckMateApp;

/** Base of the app's screens: knows the application and tells it which screen is in front. */
public class CheckMateActivity extends AppCompatActivity {

    public CheckMateApp getApp() {
        return CheckMateApp.getInstance();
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
}
