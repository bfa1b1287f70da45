package com.pelteza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.activities.ErrorActivity;
import com.pelteza.api.response.PingResponse;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Step 2 of a sign-up the server never started: its error reaches the caller. */
    private ApiError signUpError() throws Exception {
        final AtomicReference<ApiError> error = new AtomicReference<>();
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
        Wait.until(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void serverErrorBodyReachesTheCallerAndNoServerIsANetworkError() throws Exception {
        ApiError error = signUpError();
        assertEquals(400, error.getStatusCode());
        assertEquals("HASH_INVALID", error.getCode());

        server.stop();
        assertTrue(signUpError().isNetworkError());
    }

    @Test
    public void refusedSessionIsClearedAndTheErrorScreenShown() throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        app.getSettings().setAuthToken("unknown");
        app.getSettings().setUserId("1");
        app.getApiInterface().ping2(null, null, 0, new BaseCallback<PingResponse>() {
            @Override
            public void onResult(PingResponse result) {
            }

            @Override
            public void onError(ApiError e) {
                throw new AssertionError("the session error is handled by the API client");
            }
        });
        Wait.until(() -> app.getSettings().getAuthToken() == null);
        assertNull(app.getSettings().getUserId());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void errorBodiesMapToCodes() {
        ApiError error = ApiErrorUtils.parseApiError("{\"error\":\"SMSCODE_EXPIRED\",\"message\":\"Code expired\"}");
        assertTrue(error.isSmsCodeExpired());
        assertEquals("Code expired", error.getMessage());
        assertEquals("INTERNAL_ERROR", ApiErrorUtils.parseApiError("{\"error\":\"X\"}").getCode());
        assertEquals("INTERNAL_ERROR", ApiErrorUtils.parseApiError(null).getCode());
        for (String code : new String[] {"AUTHORIZATION_FAILED", "AUTHTOKEN_PARAM_MISSING", "USERID_PARAM_MISSING"}) {
            assertTrue(code, new ApiError(400, code, "").isAuthorizationFailed());
        }
        assertFalse(new ApiError(400, "REQUEST_EXPIRED", "").isAuthorizationFailed());
    }
}
