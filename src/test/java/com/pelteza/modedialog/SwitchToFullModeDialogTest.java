package com.pelteza.modedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * J12: the switch dialog the People tab offers to a preview account: its phone page sends the
 * entered number to the server, which texts a code, and the dialog turns to its SMS code page.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchToFullModeDialogTest {

    static final String PHONE = "447400654321";

    private StubServer server;
    private CheckMateApp app;

    @Before
    public void setUp() throws Exception {
        // spinners animate for ever: frames only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDialogOnThePeopleTabSendsTheCodeToTheEnteredPhone() throws Exception {
        previewAccountInLondon();

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(app, MainFragmentActivity.class)).setup().get();
        until(() -> {
            View button = main.findViewById(R.id.switch_mode_button);
            return button != null && button.isShown();
        });
        main.findViewById(R.id.switch_mode_button).performClick();
        SwitchToFullModeDialog dialog = main.getModeDialog();
        assertTrue(dialog.isShowing());

        // page 1: the phone number
        until(() -> dialog.pagerAdapter.getPhoneView() != null);
        View phonePage = dialog.pagerAdapter.getPhoneView().getView();
        dialog.pagerAdapter.getPhoneView().getPhoneInput().setText("7400 654321");
        phonePage.findViewById(R.id.registerSubmitButton).performClick();

        // page 2: the code page, for the number the server texted a code to
        until(() -> dialog.pagerAdapter.getSmsView() != null && ((TextView) dialog.pagerAdapter.getSmsView()
                .getView().findViewById(R.id.text_view)).getText().toString().contains(PHONE));
        assertTrue(server.smsCode(PHONE) != null);
        assertEquals(PHONE, app.getSettings().getPhone());
        assertTrue(app.getSettings().isPreviewMode());
        // left (see the report): the code page, name/photo page and professions page through to the main screen
    }

    /** A preview account as the choose-mode screen makes it, with the city it then sets. */
    private void previewAccountInLondon() throws Exception {
        app.getSettings().setCountry("GB");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        final RegisterStep2Response[] preview = {null};
        app.getApiInterface().registerStep2(null, null, null, "en", app.getDeviceId2(), "GB",
                new BaseCallback<RegisterStep2Response>() {
                    @Override
                    public void onResult(RegisterStep2Response result) {
                        preview[0] = result;
                    }

                    @Override
                    public void onError(ApiError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        until(() -> preview[0] != null);
        app.onPreviewRegisterSuccess(preview[0]);
        final UpdateCityResponse[] city = {null};
        app.getApiInterface().updateCity2(1, new BaseCallback<UpdateCityResponse>() {
            @Override
            public void onResult(UpdateCityResponse result) {
                city[0] = result;
            }

            @Override
            public void onError(ApiError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        until(() -> city[0] != null);
        app.saveCityInfo(city[0], true);
    }

    /** Runs the app and its clock (frames, the phone page's minimum progress time) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
