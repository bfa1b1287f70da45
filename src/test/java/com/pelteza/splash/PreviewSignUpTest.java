/*
 * Signs up a preview account at a fixed device position through the test helper and waits for
 * registration to finish. It then checks the activity that settles in front. A lifecycle callback
 * registered beforehand records every MainFragmentActivity created, so the test can tell that the
 * sign-up opened the main screen only once. The final checks cover the just_registered extra,
 * preview mode and the city the stub server resolved.
 */
package com.pelteza.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelteza.AppStart;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PreviewUser;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A preview account from the device id, its city from the device's position, then the main screen, opened once. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSignUpTest {

    private StubServer server;
    private CheckMateApp app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void previewAccountIsLocatedInTheNearestCityAndReachesTheMainScreen() throws Exception {
        // Collects each MainFragmentActivity that is created; the size checked at the end shows
        // whether the main screen was opened more than once.
        List<Activity> mainScreens = new ArrayList<>();
        // Registered before the sign-up starts so that no creation is missed; only
        // onActivityCreated records anything, and the other callbacks are required by the
        // interface.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainFragmentActivity) {
                    mainScreens.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The stub server resolves this position to the city that the last assertion checks.
        Activity choose = PreviewUser.locatedAt(server, 53.47, -2.25);
        Wait.until(() -> {
            Thread.sleep(500); // a busy main thread: the answers of the start-up loads come in together
            return app.getSettings().isRegistrationFinished();
        });
        Activity front = AppStart.settle(choose);

        // The activity's class name serves as the failure message, so a failure names the activity
        // that ended in front.
        assertTrue(front.getClass().getName(), front instanceof MainFragmentActivity);
        assertEquals(1, mainScreens.size()); // the end of the sign-up opens the main screen once
        // The just_registered extra marks the main screen as opened by the end of the sign-up.
        assertTrue(front.getIntent().getBooleanExtra("just_registered", false));
        assertTrue(app.getSettings().isPreviewMode());
        assertEquals("Manchester", app.getSettings().getLocationCity());
    }
}
