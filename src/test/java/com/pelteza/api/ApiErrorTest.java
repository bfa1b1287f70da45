package com.pelteza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.api.response.GetLanguagesResponse;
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

    private ApiError languagesError() throws Exception {
        final AtomicReference<ApiError> error = new AtomicReference<>();
        CheckMateApp.getInstance().getApiInterface().getLanguages(new BaseCallback<GetLanguagesResponse>() {
            @Override
            public void onResult(GetLanguagesResponse result) {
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
        ApiError error = languagesError();
        assertEquals(400, error.getStatusCode());
        assertEquals("NOT_FOUND", error.getCode());
        assertTrue(error.getMessage().contains("/app/languages"));

        server.stop();
        assertTrue(languagesError().isNetworkError());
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
