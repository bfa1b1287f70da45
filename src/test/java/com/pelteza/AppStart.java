package com.pelteza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its user does: the stub server, the app's api_base_url pointed at it, then the
 * launcher activity from the manifest; each screen the app opens is started in turn, each service it
 * starts is run and the pushes the server sends it are delivered (testing.Services), until the app
 * settles; the front screen's visible texts are printed, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The server the app was launched against: its pushes are delivered while the app runs. */
    private static StubServer running;

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0).start();
        try {
            Activity front = launch(server);
            System.out.println("Screen: " + front.getClass().getName());
            for (String text : visibleTexts(front)) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }

    /** Launches the launcher activity and follows the screens it opens until nothing more happens. */
    public static Activity launch(StubServer server) throws Exception {
        running = server;
        CheckMateApp app = CheckMateApp.getInstance();
        app.getSettings().setApiBaseUrl(server.baseUrl());
        // the device's identity, which a preview account is made from
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return settle(start(intent));
    }

    /** Runs the app until it settles, starting each screen it opens; returns the screen in front. */
    public static Activity settle(Activity front) throws Exception {
        return settle(front, running);
    }

    /** The same, delivering the pushes of this server (null: none). */
    public static Activity settle(Activity front, StubServer server) throws Exception {
        for (int quiet = 0; quiet < 50; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                front = start(next);
                quiet = 0;
            } else if (Services.runStarted() + (server != null ? Services.deliverPushes(server) : 0) > 0) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(20);
            }
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
