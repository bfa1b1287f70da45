/*
 * Checks the application's start-up and its first screens against a fresh stub server for each
 * test. One test checks what onCreate sets up, and another reruns onCreate with a seeded account
 * and waits for each background job to finish. Others drive the splash screen through its text
 * load, a failed load with a server restarted on the same port, and the mode choice screen built
 * directly with Robolectric.
 */
package com.pelteza.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.ScreenReceiver;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserInfo;
import com.pelteza.registation.VerifyPhoneActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The app process, the splash screen and the choice of mode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void appProcessStartsWithFontsDatabaseApiFrescoAndReceivers() {
        // Typeface types 0 to 3 must each be loaded at start.
        for (int type = 0; type < 4; type++) {
            assertNotNull(app.getTypeface(type));
        }
        // Counts which of the three table names appear in sqlite_master; a count of 3 means each
        // of them was created.
        Cursor tables = DataBaseManager.getInstance().getDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('requests','cloud_people','user_avatars')", null);
        assertEquals(3, tables.getCount());
        tables.close();
        assertTrue(app.getApiInterface() instanceof DefaultApiImpl);
        assertTrue(Fresco.hasBeenInitialized());
        boolean screenReceiver = false;
        // Scans every registered receiver, and the |= keeps the flag true once any of them is a
        // ScreenReceiver.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            screenReceiver |= wrapper.getBroadcastReceiver() instanceof ScreenReceiver;
        }
        assertTrue(screenReceiver);
    }

    /** A start with a signed-in account sends the changed phone book, removes what expired and refreshes the language pack. */
    @Test
    public void startWithAnAccountSendsThePhoneBookRemovesExpiredPushesAndRefreshesTheLanguage() throws Exception {
        long me = server.addUser("447700900501", "Ann");
        server.addUser("447911123502", "Bob");
        server.putLangPack("de", "<resources><string name=\"splash_start\">Los</string></resources>".getBytes("UTF-8"));
        PhoneBook.install("Bob", "+44 7911 123502");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // The token, the user id and the "de" language are stored before onCreate runs again, so
        // the restart sees a signed-in account.
        app.getSettings().setAuthToken(server.tokenOf("447700900501"));
        app.getSettings().setUserId(String.valueOf(me));
        app.getSettings().putString("lang", "de");
        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        // expiredOn is in seconds, so this request expired 60 seconds ago; it is stored locally so
        // that the start-up cleanup must delete it.
        DetailsRequest expired = new DetailsRequest();
        expired.id = 7;
        expired.expiredOn = System.currentTimeMillis() / 1000 - 60;
        expired.userInfo = new UserInfo();
        expired.userInfo.foundInContacts = false;
        RequestsRepository.insertRequest(expired, db);

        app.onCreate(); // the app's process starts again with this account on the device
        // Each wait checks one start-up job: the phone book sent, the expired request removed, and
        // the German pack loaded so TX returns its string.
        Wait.until(() -> server.phoneBookOf("447700900501").contains("447911123502"));
        Wait.until(() -> RequestsRepository.getRequestById(db, 7) == null);
        Wait.until(() -> "Los".equals(TX.getString(R.string.splash_start)));
    }

    @Test
    public void splashShowsTheServersTextsAndStartLeadsToTheModeChoice() throws Exception {
        Activity splash = AppStart.launch(server);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppStart.visibleTexts(splash).contains(app.getString(R.string.splash_start)));
        // After the splash loads, TX holds English strings for the app.
        assertTrue(TX.hasStrings(app, "en"));

        // Clicking it must both accept the terms and bring ChooseModeActivity to the front.
        splash.findViewById(2131820781).performClick();
        assertTrue(AppStart.settle(splash) instanceof ChooseModeActivity);
        assertTrue(app.getSettings().isTermsAccepted());
    }

    @Test
    public void splashShowsTheErrorAndGoesOnWhenRetriedWithTheServerBack() throws Exception {
        // The port is read after the last ':' of the base URL, so a URL ending in ":8080" gives
        // 8080, and the server can come back on the same address.
        int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        // Stopping the server before launch makes the splash's load fail, which shows the error
        // panel.
        server.stop();
        Activity splash = AppStart.launch(server);
        View errorPanel = splash.findViewById(2131820792);
        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        assertEquals(app.getString(2131427530), ((TextView) errorPanel.findViewById(2131820794)).getText().toString());

        // A new StubServer on the same port answers the retry, and settle lets the retried load
        // finish before the panel is checked as hidden.
        server = new StubServer(port).start();
        errorPanel.findViewById(2131820795).performClick();
        AppStart.settle(splash);
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(2131820781).getVisibility());
    }

    @Test
    public void modeChoiceOpensPhoneVerificationOrSignsUpAPreviewAccount() throws Exception {
        // The preview sign-up builds its account from this device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Built directly with Robolectric, so this test covers only the mode choice screen.
        Activity choose = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        choose.findViewById(2131820750).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first button only starts VerifyPhoneActivity, as the next started intent shows.
        assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());

        choose.findViewById(2131820749).performClick();
        // The second button signs up a preview account asynchronously; the wait ends once preview
        // mode is set, and a preview token must then exist.
        Wait.until(() -> app.getSettings().isPreviewMode());
        assertNotNull(app.getSettings().getPreviewAuthToken());
    }
}
