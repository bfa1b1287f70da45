package com.pelteza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.localization.TX;
import com.pelteza.splash.SplashActivity;
import com.pelteza.uiutils.UiUtils;

/**
 * The screen the app shows when it cannot go on: the server no longer supports this version, the
 * API is not available, or the account's session was refused. It shows the server's message; for an
 * unsupported version (the API's error or a forced-update push) with a button to the app's store page,
 * for a refused session with a button that starts signing up again.
 */
public class ErrorActivity extends CheckMateActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    public static final int TYPE_UNSUPPORTED_VERSION = 1;
    public static final int TYPE_API_NOT_AVAILABLE = 2;
    public static final int TYPE_REGISTRATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        final int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (type != TYPE_UNSUPPORTED_VERSION && type != TYPE_REGISTRATION) {
            setContentView(message);
            return;
        }
        Button update = new Button(this);
        update.setText(TX.getString(type == TYPE_REGISTRATION ? R.string.continuee : R.string.update_app_button));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_REGISTRATION) {
                    signUpAgain();
                } else {
                    UiUtils.openAppInStore(ErrorActivity.this);
                }
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.addView(message);
        screen.addView(update);
        setContentView(screen);
    }

    /**
     * The refused session's sign-up is forgotten (its phone would lead the splash to the SMS screen,
     * which sends an account without a session back to the splash): the splash starts a new one.
     */
    private void signUpAgain() {
        getApp().getSettings().setPhone(null);
        startActivity(new Intent(this, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
