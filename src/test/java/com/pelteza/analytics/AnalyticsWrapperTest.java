package com.pelteza.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.pelteza.AppStart;
import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trackers run only where the server's init allows them (supported_analytics), from the init's answer on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrapperTest {

    @Test
    public void trackersRunOnlyWhereTheServerAllowsThem() throws Exception {
        StubServer server = TestBackend.start();
        try {
            CheckMateApp app = CheckMateApp.getInstance();
            app.getSettings().setUserId("1000");

            // before the server said anything (the first start): none runs
            AnalyticsWrapper.initialize(app);
            assertTrue(AppsFlyerLib.getInstance().isTrackingStopped());

            // the start's init allows AppsFlyer: it runs at once
            server.allowAnalytics("GA", "AF");
            AppStart.launch(server);
            assertFalse(AppsFlyerLib.getInstance().isTrackingStopped());

            // allowed no more: it stops
            server.allowAnalytics();
            AppStart.launch(server);
            assertTrue(AppsFlyerLib.getInstance().isTrackingStopped());
        } finally {
            server.stop();
        }
    }
}
