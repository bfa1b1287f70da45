package com.pelteza.modedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.pelteza.R;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.SelectedProfession;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Services;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The switch dialog the People tab offers to a preview account turns it into a full account:
 * the phone, the code the server texted, the name and the professions kept from the preview, then
 * the main screen again.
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
    public void theDialogOnThePeopleTabTurnsThePreviewAccountIntoAFullOne() throws Exception {
        previewAccountInLondon();
        // the profession picked while previewing, in place of those recommended, is kept on the device
        SelectedProfession plumber = new SelectedProfession();
        plumber.id = 101;
        SelectedProfession.removeAll(DataBaseManager.getOrCreate(app).getDatabase());
        SelectedProfession.save(DataBaseManager.getOrCreate(app).getDatabase(), Collections.singletonList(plumber));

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
        assertEquals(PHONE, app.getSettings().getPhone());
        assertTrue(app.getSettings().isPreviewMode());
        long previewId = Long.parseLong(app.getSettings().getPreviewUserId());

        // the code from the SMS is typed: the server adds the phone to the preview account
        View smsPage = dialog.pagerAdapter.getSmsView().getView();
        ((EditText) smsPage.findViewById(R.id.sms_code_edt)).setText(server.smsCode(PHONE));

        // page 3: the name (what the preview account had is kept and the name saved)
        until(() -> ((TextView) dialog.dialog.getActionButton(DialogAction.POSITIVE)).getText().toString()
                .equals(app.getString(R.string.check_status)));
        ((EditText) dialog.pagerAdapter.getProfilePageView().getView().findViewById(R.id.name)).setText("Paula Preview");
        dialog.dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // page 4: the professions chosen while previewing, saved; the account is finalized and reloaded
        until(() -> dialog.pagerAdapter.getProfessionsView() != null && ((TextView) dialog.dialog
                .getActionButton(DialogAction.POSITIVE)).getText().toString().equals(app.getString(R.string.professional_info)));
        dialog.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        final Intent[] next = {null};
        until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && MainFragmentActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertTrue(next[0].getBooleanExtra("from_switch_dialog", false));
        assertFalse(app.getSettings().isPreviewMode());
        assertEquals(String.valueOf(previewId), app.getSettings().getUserId());
        assertEquals("Paula Preview", server.userName(PHONE));
        assertEquals(Collections.singletonList("101,,"), server.professionsOf(String.valueOf(previewId)));
        assertEquals(1, server.cityOf(PHONE));
        // the app still calls its server, and the full account registered for pushes
        assertEquals(server.baseUrl(), app.getSettings().getApiBaseUrl());
        Services.runStarted();
        until(() -> server.pushTokenOf(previewId) != null);
    }

    /** A preview account as the start and the choose-mode screen make it, with the city it then sets. */
    private void previewAccountInLondon() throws Exception {
        app.saveInitSettings(answer(cb -> app.getApiInterface().init("en", "en", cb)));
        app.getSettings().setCountry("GB");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.onPreviewRegisterSuccess(answer((BaseCallback<RegisterStep2Response> cb) -> app.getApiInterface()
                .registerStep2(null, null, null, "en", app.getTelephonyDeviceId(), "GB", cb)));
        app.saveCityInfo(answer(cb -> app.getApiInterface().updateCity(1, cb)), true);
        app.getGlobalPresenter().loadAllProfessions(false);
        until(() -> app.getSettings().isProfessionsLoaded());
    }

    /** The server's answer to a call of the app's API. */
    static <T> T answer(Consumer<BaseCallback<T>> call) throws Exception {
        final List<T> result = new ArrayList<>();
        call.accept(new BaseCallback<T>() {
            @Override
            public void onResult(T response) {
                result.add(response);
            }

            @Override
            public void onError(ApiError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        until(() -> !result.isEmpty());
        return result.get(0);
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
