package com.pelteza.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The screen the app shows when it cannot go on: the server no longer supports this version, the
 * API is not available, or the account's session was refused. It shows the server's message.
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
        setContentView(message);
    }
}
