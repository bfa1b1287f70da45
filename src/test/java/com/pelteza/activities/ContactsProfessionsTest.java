package com.pelteza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.models.SelectedProfession;
import com.pelteza.registation.profile.FillProfileActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Professions found in the phone book's names, recommended by the server, are shown in the
 * sign-up's professions step; one is removed, another gets a different contact, and the rest are
 * saved on the server before the profile screen; too few found lead to choosing the rest by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsProfessionsTest {

    static final String PHONE = "447700900401";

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
    public void suggestionsFromThePhoneBookAreConfirmedAndSaved() throws Exception {
        Activity screen = startedAfterTheCityStep(1, "Pete Plumber", "+44 7911 123456", "Eddie Electric",
                "+44 7911 123457", "Ann Smith", "+44 7911 111222");
        assertEquals(2, SelectedProfession.getAll(DataBaseManager.getOrCreate(app).getDatabase()).size());
        // the screen's spinners animate for ever: frames only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        assertTrue(AppStart.visibleTexts(screen).containsAll(Arrays.asList("Pete Plumber", "Eddie Electric")));

        // the plumber's contact is changed for another from the phone book
        Screens.row(screen.findViewById(R.id.login_contacts_suggested_professions_list), "Pete Plumber").performLongClick();
        Screens.pause();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.change_contact_caps));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneBook.picked(3)));
        Screens.pause();
        // the electrician is removed
        Screens.row(screen.findViewById(R.id.login_contacts_suggested_professions_list), "Eddie Electric").performLongClick();
        Screens.pause();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.remove_profession_caps));
        assertTrue(AppStart.visibleTexts(screen).contains("Ann Smith"));
        assertTrue(!AppStart.visibleTexts(screen).contains("Eddie Electric"));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the contact picker started above
        }
        screen.findViewById(R.id.fragment_contacts_professions_next_button).performClick();
        Wait.stepping(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(FillProfileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList("101,447911111222,Ann Smith"), server.professionsOf(PHONE));
    }

    @Test
    public void tooFewFoundLeadToChoosingTheRestByHand() throws Exception {
        Activity screen = startedAfterTheCityStep(2, "Pete Plumber", "+44 7911 123456");
        TextView remaining = screen.findViewById(R.id.login_contacts_suggested_professions_minimum_text);
        assertEquals("Choose 1 more professions", remaining.getText().toString());

        screen.findViewById(R.id.fragment_contacts_professions_next_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfessionsCategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, SelectedProfession.getAll(DataBaseManager.getOrCreate(app).getDatabase()).size());
        assertTrue(server.professionsOf(PHONE).isEmpty());
    }

    /**
     * A sign-up closed after its city step loaded the account's data (the phone book searched as the
     * server asks), with this many professions required; the app started again.
     */
    private Activity startedAfterTheCityStep(int minRequired, String... phoneBook) throws Exception {
        long id = server.addUser(PHONE, null);
        AppSettings settings = app.getSettings();
        settings.setPhone(PHONE);
        settings.setAuthToken(server.tokenOf(PHONE));
        settings.setUserId(String.valueOf(id));
        settings.setMinRequiredProfessions(minRequired);
        settings.setMinFoundProfessions(1);
        settings.setMaxFoundProfessions(10);
        settings.markRegistrationPending();
        PhoneBook.install(phoneBook);
        settings.setLocationCity(2, "Manchester");
        app.getGlobalPresenter().refresh();
        Wait.stepping(settings::isRegistrationFinished);

        Activity screen = AppStart.launch(server);
        assertTrue(screen.getClass().getName(), screen instanceof ContactsProfessionsActivity);
        return screen;
    }
}
