package com.pelteza.testing;

import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;

/**
 * A user who signed up on this device before: his session and city as the sign-up stored them, and
 * the account's data loaded by the app's own start-up refresh, as at the end of a sign-up.
 */
public final class SignedUpUser {
    private SignedUpUser() {
    }

    public static void onDevice(StubServer server, String phone, long id) throws Exception {
        AppSettings settings = CheckMateApp.getInstance().getSettings();
        settings.setPhone(phone);
        settings.setAuthToken(server.tokenOf(phone));
        settings.setUserId(String.valueOf(id));
        settings.setLocationCity(2, "Manchester");
        settings.acceptTerms();
        CheckMateApp.getInstance().getGlobalPresenter().refresh();
        Wait.until(settings::isRegistrationFinished);
    }
}
