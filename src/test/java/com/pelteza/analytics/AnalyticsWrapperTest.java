package com.pelteza.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pelteza.app.CheckMateApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** J36: the trackers run only where the server's init allows them (supported_analytics). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrapperTest {

    @Test
    public void trackersRunOnlyWhereTheServerAllowsThem() {
        CheckMateApp app = CheckMateApp.getInstance();
        app.getSettings().setUserId("1000");
        GoogleAnalytics ga = GoogleAnalytics.getInstance(app);

        // before the server said anything (the first start): none runs
        AnalyticsWrapper.initialize(app);
        assertTrue(ga.getAppOptOut());
        assertTrue(AppsFlyerLib.getInstance().isTrackingStopped());

        // init allowed Google Analytics and AppsFlyer: both run, for this user
        app.getSettings().setSupportedAnalytics(Arrays.asList("GA", "AF"));
        AnalyticsWrapper.initialize(app);
        assertFalse(ga.getAppOptOut());
        assertEquals("1000", AnalyticsWrapper.getTracker(app).get("&uid"));
        assertFalse(AppsFlyerLib.getInstance().isTrackingStopped());

        // allowed no more: Google Analytics stops
        app.getSettings().setSupportedAnalytics(new ArrayList<String>());
        AnalyticsWrapper.initialize(app);
        assertTrue(ga.getAppOptOut());
    }
}
