package com.pelteza.registation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.activities.CitySuggestionsActivity;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.registation.city.CityActivity;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.registation.sms.ManualSmsVerificationActivity;
import com.pelteza.splash.SplashActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The sign-up in one go from the launcher; a sign-up interrupted after the city step is resumed from the start; the account data are loaded. */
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
        Activity front = resumeSignUp();
        AppSettings settings = app.getSettings();
        assertTrue(front.getClass().getName(), front instanceof FillProfileActivity);
        assertTrue(settings.isProfileLoaded() && settings.isResourcesLoaded() && settings.isProfessionsLoaded());
    }

    /** The sign-up ended at the main screen (pending till the next start); the launcher again, in the same process, reaches the main screen. */
    @Test
    public void theLauncherAgainAfterTheSignUpReachesTheMainScreen() throws Exception {
        Activity profile = resumeSignUp();
        ((EditText) profile.findViewById(R.id.et_user_name)).setText("Me");
        ShadowChoreographer.setPaused(true); // the spinners animate for ever: frames only as the clock moves on
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
        profile.findViewById(R.id.btn_save_user_name).performClick();
        follow(profile, MainFragmentActivity.class);
        assertTrue(app.getSettings().isRegistrationPending());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get(), MainFragmentActivity.class);
    }

    /** A phone account whose sign-up is pending after the city step, opened from the launcher: the profile screen in front. */
    private Activity resumeSignUp() throws Exception {
        long id = server.addUser(PHONE, "Me", "447400111222");
        server.setProfessions(PHONE, "101,447400333444,Bob");
        AppSettings settings = app.getSettings();
        settings.setAuthToken(server.tokenOf(PHONE));
        settings.setUserId(String.valueOf(id));
        settings.setLocationCity(2, "Manchester");
        settings.markRegistrationPending();

        Activity front = AppStart.launch(server);
        Wait.until(() -> settings.isRegistrationFinished());
        return AppStart.settle(front);
    }

    @Test
    public void phoneSignUpFromTheLauncherToTheProfileScreen() throws Exception {
        server.addUser("447911123502", "Bob");
        PhoneBook.install("Bob", "+44 7911 123502");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        Activity splash = AppStart.launch(server);
        splash.findViewById(2131820781).performClick();
        Activity choose = AppStart.settle(splash);
        choose.findViewById(2131820750).performClick();
        Activity verify = AppStart.settle(choose);
        ((EditText) verify.findViewById(R.id.phone)).setText("2015550123");
        verify.findViewById(R.id.next_button).performClick();

        // the code the server sent by SMS, typed in; no position comes, so the city is asked for. The
        // SMS screen's spinner never ends: its frames come at most every half second of the clock
        Activity sms = follow(verify, ManualSmsVerificationActivity.class);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
        ((EditText) sms.findViewById(R.id.sms_code_input)).setText(server.smsCode("12015550123"));
        Activity city = follow(sms, CityActivity.class);
        city.findViewById(R.id.city_item_select).performClick();
        Intent pick = shadowOf(city).getNextStartedActivityForResult().intent;
        Activity suggestions = Robolectric.buildActivity(CitySuggestionsActivity.class, pick).setup().get();
        ((EditText) suggestions.findViewById(R.id.input_edit_text)).setText("New Y");
        RecyclerView list = suggestions.findViewById(R.id.recycler_view);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(100);
            Screens.pause();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        shadowOf(city).receiveResult(pick, Activity.RESULT_OK, shadowOf(suggestions).getResultIntent());
        city.findViewById(R.id.city_done).performClick();

        follow(city, FillProfileActivity.class);
        assertEquals(server.tokenOf("12015550123"), app.getSettings().getAuthToken());
        assertEquals(21, server.cityOf("12015550123"));
        assertTrue(app.getSettings().isProfileLoaded() && app.getSettings().isProfessionsLoaded());
        // the sign-up goes on at the profile screen (the mode screen left under it does not end it) with the phone book sent
        assertTrue(app.getSettings().isRegistrationPending());
        Wait.until(() -> server.phoneBookOf("12015550123").contains("447911123502"));
        // then People is brought up to date: Bob, from the phone book, is listed as a user of the app
        Wait.stepping(() -> CloudPeopleRepository.getPeopleInContactsCursor() != null);
    }

    /** Runs the app with its clock stepped in slices, starting each screen it opens, until this screen is in front. */
    private static Activity follow(Activity front, Class<? extends Activity> screen) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!screen.isInstance(front)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen.getSimpleName() + " not reached; in front: " + front.getClass().getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(10);
        }
        return front;
    }
}
