package com.pelteza.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelteza.AppStart;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity splash = AppStart.launch(server);
        splash.findViewById(2131820781).performClick();
        Activity choose = AppStart.settle(splash);
        choose.findViewById(2131820749).performClick();
        Wait.until(() -> app.getLocationProvider().isListening());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.47);
        here.setLongitude(-2.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Wait.until(() -> app.getSettings().isRegistrationFinished());
        Activity front = AppStart.settle(choose);

        assertTrue(front.getClass().getName(), front instanceof MainFragmentActivity);
        assertTrue(front.getIntent().getBooleanExtra("just_registered", false));
        assertTrue(app.getSettings().isPreviewMode());
        assertEquals("Manchester", app.getSettings().getLocationCity());
    }
}
