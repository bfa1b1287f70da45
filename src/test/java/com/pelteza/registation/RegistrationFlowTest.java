package com.pelteza.registation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelteza.AppStart;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J11, J32: a sign-up interrupted after the city step is resumed from the start; the account data are loaded. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    private static final String PHONE = "447400123456";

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
    public void interruptedRegistrationIsResumedFromTheStart() throws Exception {
        long id = server.addUser(PHONE, "Me", "447400111222");
        server.setProfessions(PHONE, "101,447400333444,Bob");
        AppSettings settings = app.getSettings();
        settings.setAuthToken(server.tokenOf(PHONE));
        settings.setUserId(String.valueOf(id));
        settings.setLocationCity(2, "Manchester");
        settings.markRegistrationPending();

        Activity front = AppStart.launch(server);
        Wait.until(() -> settings.isRegistrationFinished());
        front = AppStart.settle(front);
        assertTrue(front.getClass().getName(), front instanceof FillProfileActivity);
        assertTrue(settings.isProfileLoaded() && settings.isResourcesLoaded() && settings.isProfessionsLoaded());
    }
}
