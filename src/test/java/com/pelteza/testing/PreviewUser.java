/*
 * Reaches a preview session through the screens. Location permissions and an enabled GPS provider
 * are set on the shadows before launch. Two clicks then lead from the splash to choose-mode, and
 * once the app's location provider listens, a single GPS fix is simulated.
 */
package com.pelteza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelteza.AppStart;
import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

/** A preview account made from the start: launcher -> "preview" on the choose-mode screen -> the device's position. */
public final class PreviewUser {
    private PreviewUser() {
    }

    /** Returns the choose-mode screen once the device reports this position. */
    public static Activity locatedAt(StubServer server, double latitude, double longitude) throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity splash = AppStart.launch(server);
        splash.findViewById(2131820781).performClick();
        // The activity that the splash click led to, on which the next click is made.
        Activity choose = AppStart.settle(splash);
        choose.findViewById(2131820749).performClick();
        // A fix simulated before the app registers its listener would reach no one, so this waits
        // first.
        Wait.until(() -> app.getLocationProvider().isListening());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        return choose;
    }
}
