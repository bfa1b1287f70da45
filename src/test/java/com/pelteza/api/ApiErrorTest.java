/*
 * Tests how API errors travel from a local StubServer through the app's API client. Error bodies
 * reach the callback, and a missing server gives a network error. A refused session clears the
 * sign-in and opens ErrorActivity, and version refusals and a forced-update push open the update
 * screen. A re-login after a network error takes its base URL from the login answer. Each test
 * gets a fresh server in setUp, signIn seeds the settings with a server user's token, and
 * errorScreen builds the ErrorActivity the app started.
 */
package com.pelteza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.activities.ErrorActivity;
import com.pelteza.api.response.PingResponse;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.app.CheckMateApp;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.splash.ChooseModeActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Screens;
import com.pelteza.testing.Services;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    /**
     * The forced-update push is addressed by phone, so this must be the phone signIn registers.
     */
    static final String PHONE = "447700900401";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub server for every test; the first test stops it itself, and tearDown then
        // calls stop again.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Step 2 of a sign-up the server never started: its error reaches the caller. */
    private ApiError signUpError() throws Exception {
        // Holds the error from the callback so the polling below can see it; a successful result
        // never sets it.
        final AtomicReference<ApiError> error = new AtomicReference<>();
        // The hash "nohash" was never issued by the server, which answers 400 with HASH_INVALID as
        // the first test asserts.
        CheckMateApp.getInstance().getApiInterface().registerStep2("447911123456", "nohash", "123456", "en", "device", "GB",
                new BaseCallback<RegisterStep2Response>() {
                    @Override
                    public void onResult(RegisterStep2Response result) {
                    }

                    @Override
                    public void onError(ApiError e) {
                        error.set(e);
                    }
                });
        // Returns only once onError has stored an error.
        Wait.until(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void serverErrorBodyReachesTheCallerAndNoServerIsANetworkError() throws Exception {
        ApiError error = signUpError();
        assertEquals(400, error.getStatusCode());
        assertEquals("HASH_INVALID", error.getCode());

        // With the server stopped, the same call gets no answer, so the client reports a network
        // error rather than a status code.
        server.stop();
        assertTrue(signUpError().isNetworkError());
    }

    @Test
    public void refusedSessionIsClearedAndTheErrorScreenShown() throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        app.getSettings().setPhone(PHONE);
        app.getSettings().acceptTerms();
        // An auth token the server does not know, so the ping below is refused as a bad session.
        app.getSettings().setAuthToken("unknown");
        app.getSettings().setUserId("1");
        app.getApiInterface().ping(null, null, 0, new BaseCallback<PingResponse>() {
            @Override
            public void onResult(PingResponse result) {
            }

            @Override
            public void onError(ApiError e) {
                // The client handles a refused session itself and must not pass it on to the
                // caller.
                throw new AssertionError("the session error is handled by the API client");
            }
        });
        // The cleared auth token shows the client has handled the refusal; the user id must be
        // cleared with it.
        Wait.until(() -> app.getSettings().getAuthToken() == null);
        assertNull(app.getSettings().getUserId());
        Activity refused = errorScreen();
        Screens.tap(refused.getWindow().getDecorView(), app.getString(R.string.continuee));
        // With the session cleared, the app goes back to choosing a mode after Continue.
        Activity front = AppStart.settle(refused, server);
        assertEquals(ChooseModeActivity.class, front.getClass());
    }

    @Test
    public void unsupportedVersionOrAForcedUpdateShowTheUpdateScreenAndAnUnavailableApiItsMessage() throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        long me = signIn();
        // Every call now fails with this code and message; the ping passes no callback, so only
        // the client's own handling shows.
        server.refuseCalls("UNSUPPORTED_VERSION", "Please update the app.");
        app.getApiInterface().ping(null, null, 0, null);
        Activity update = errorScreen();
        assertEquals(Arrays.asList("Please update the app.", "Update the app"), AppStart.visibleTexts(update));
        Screens.tap(update.getWindow().getDecorView(), "Update the app");
        // The update button opens the store page for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(update).getNextStartedActivity().getDataString());

        server.refuseCalls("API_NOT_AVAILABLE", "Back soon.");
        app.getApiInterface().ping(null, null, 0, null);
        assertEquals(Arrays.asList("Back soon."), AppStart.visibleTexts(errorScreen()));

        // the server's forced-update push opens the update screen too
        server.refuseCalls(null, null);
        GCMUtils.startRegistration(app);
        Services.runStarted();
        // The push can only be delivered once the server holds this user's push token.
        Wait.until(() -> server.pushTokenOf(me) != null);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("command", "FORCE_UPDATE_APP");
        push.put("text", "Version 2 is out.");
        server.push(PHONE, push);
        Services.deliverPushes(server);
        assertEquals(Arrays.asList("Version 2 is out.", "Update the app"), AppStart.visibleTexts(errorScreen()));
    }

    @Test
    public void reLoginAfterANetworkErrorUsesTheConfiguredBaseUrl() throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        signIn();
        // Started and stopped at once, so its base URL points at a server that no longer answers.
        StubServer gone = new StubServer(0).start();
        gone.stop();
        app.getSettings().setApiBaseUrl(gone.baseUrl());
        ApiInterface api = app.getApiInterface();
        // the setting names the server by another name now: the calls still go to the host that is gone
        app.getSettings().setApiBaseUrl(server.baseUrl().replace("127.0.0.1", "localhost"));
        api.ping(null, null, 0, null);

        // the login at the configured URL answers the server's own base URL, which the calls then use
        Wait.until(() -> server.baseUrl().equals(app.getSettings().getApiBaseUrl()));
        AtomicReference<PingResponse> ping = new AtomicReference<>();
        // The same client object that failed before must now reach the server.
        api.ping(null, null, 0, new BaseCallback<PingResponse>() {
            @Override
            public void onResult(PingResponse result) {
                ping.set(result);
            }

            @Override
            public void onError(ApiError error) {
            }
        });
        Wait.until(() -> ping.get() != null);
    }

    /**
     * Adds the user on the server and stores its phone, token and id, so calls are authorised; the
     * id is returned for push-token lookups.
     */
    private long signIn() {
        long id = server.addUser(PHONE, "Ann");
        CheckMateApp.getInstance().getSettings().setPhone(PHONE);
        CheckMateApp.getInstance().getSettings().setAuthToken(server.tokenOf(PHONE));
        CheckMateApp.getInstance().getSettings().setUserId(String.valueOf(id));
        return id;
    }

    /** The error screen the app opened, as it shows. */
    private Activity errorScreen() throws Exception {
        // peek leaves the started intent in place; get below takes it.
        Wait.until(() -> shadowOf(CheckMateApp.getInstance()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(CheckMateApp.getInstance()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());
        // Built from the intent the app sent, so its extras decide what the screen shows.
        return Robolectric.buildActivity(ErrorActivity.class, shown).setup().get();
    }

    @Test
    public void errorBodiesMapToCodes() {
        ApiError error = ApiErrorUtils.parseApiError("{\"error\":\"SMSCODE_EXPIRED\",\"message\":\"Code expired\"}");
        assertTrue(error.isSmsCodeExpired());
        assertEquals("Code expired", error.getMessage());
        // An error code the client does not know maps to INTERNAL_ERROR.
        assertEquals("INTERNAL_ERROR", ApiErrorUtils.parseApiError("{\"error\":\"X\"}").getCode());
    }
}
