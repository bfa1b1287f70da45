package com.pelteza.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** J03: a preview account from the device id, its city from the device's position, then the main screen. */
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
        Activity choose = PreviewUser.locatedAt(server, 53.47, -2.25);
        Wait.until(() -> app.getSettings().isRegistrationFinished());
        Activity front = AppStart.settle(choose);

        assertTrue(front.getClass().getName(), front instanceof MainFragmentActivity);
        assertTrue(front.getIntent().getBooleanExtra("just_registered", false));
        assertTrue(app.getSettings().isPreviewMode());
        assertEquals("Manchester", app.getSettings().getLocationCity());
    }
}
