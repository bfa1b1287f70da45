/*
 * Two Robolectric tests drive the professions categories screen against a stub server that is
 * started fresh for each test. The first test reaches the screen as a registration step launched
 * from the app's start. The second opens it with the "settings" extra while a home screen is
 * already running. signIn seeds the app settings with a stub user's phone, token and id, and waits
 * until the category images have loaded. openCategory and returnTo do by hand what the system
 * would do with a started-for-result list screen. Each test ends by reading what the server holds
 * as "id,contact number,contact name" strings, in order.
 */
package com.pelteza.account.professions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.activities.ProfessionsListActivity;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ResourcesStorage;
import com.pelteza.main.MainFragmentActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** Picking professions by category and by search, with a contact, in registration and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionsCategoriesTest {

    /**
     * The user's phone; the server's tokenOf and professionsOf look the user up by it.
     */
    static final String PHONE = "447700900001";

    private StubServer server;
    private CheckMateApp app;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, which JUnit runs even when the test
        // fails.
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app holds the session of a full user whose registration is not finished, with the start-up resources loaded. */
    private void signIn() throws Exception {
        // The id the server gives the new user becomes the app's user id, next to the server's
        // token for that phone.
        long id = server.addUser(PHONE, null);
        AppSettings settings = app.getSettings();
        settings.setPhone(PHONE);
        settings.setAuthToken(server.tokenOf(PHONE));
        settings.setUserId(String.valueOf(id));
        settings.setMinRequiredProfessions(1);
        // With registration pending, the launch in the first test lands on the categories screen,
        // as it asserts.
        settings.markRegistrationPending();
        app.getGlobalPresenter().loadRegions();
        // Waiting for the category images keeps the launch from running before the resources that
        // loadRegions starts have arrived.
        Wait.until(() -> ResourcesStorage.getCategoryImages().size() > 0);
    }

    private Activity openCategory(Activity categories, String title) throws Exception {
        Screens.tap(categories.getWindow().getDecorView(), title);
        // The tap starts the list for a result; its intent is taken from the shadow, and the list
        // is built and set up directly from it.
        Intent intent = shadowOf(categories).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProfessionsListActivity.class, intent).setup().get();
    }

    private static void returnTo(Activity categories, Activity list) {
        // Back on the list sets its result code and intent, which are then fed to the categories
        // screen as though the list had finished.
        list.onBackPressed();
        shadowOf(categories).receiveResult(new Intent(list, ProfessionsListActivity.class),
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void registrationPicksProfessionsWithAContactAndSavesThem() throws Exception {
        signIn();
        PhoneBook.install("Joe Bloggs", "+44 7911 123456");
        Activity categories = AppStart.launch(server);
        assertTrue(categories instanceof ProfessionsCategoriesActivity);
        assertTrue(AppStart.visibleTexts(categories).containsAll(Arrays.asList("Home and repairs", "Health", "Pets")));

        // a category: its professions in its colour; one is ticked
        Activity list = openCategory(categories, "Home and repairs");
        // Each profession shows both a capitalised name and a lower-case one; the tap below
        // targets the lower-case text.
        assertTrue(AppStart.visibleTexts(list).containsAll(Arrays.asList("Electrician", "electrician", "Handyman", "handyman")));
        Screens.tap(list.getWindow().getDecorView(), "electrician");
        returnTo(categories, list);
        // One tick gives a count of "1"; after the search pick below it becomes "2".
        assertEquals("1", ((TextView) categories.findViewById(R.id.count_text)).getText().toString());

        // the selected profession gets a contact from the phone book
        View panel = categories.findViewById(R.id.listView);
        // The selected panel is shown first, so the row for "electrician" can be found under
        // listView.
        Screens.tap(categories.getWindow().getDecorView(), app.getString(R.string.selected_panel_show));
        Screens.row(panel, "electrician").findViewById(R.id.optionsView).performClick();
        Screens.pause();
        Dialog options = ShadowDialog.getLatestDialog();
        Screens.tap(options.getWindow().getDecorView(), app.getString(R.string.connect_contact_caps));
        // The contact picker is an ACTION_PICK started for a result. It is answered with
        // PhoneBook.picked(1), the entry installed above, whose name then appears on the screen.
        Intent pick = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(categories).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneBook.picked(1)));
        Screens.pause();
        assertTrue(AppStart.visibleTexts(categories).contains("Joe Bloggs"));

        // the search suggests professions as the user types; a suggestion picked is selected
        shadowOf(categories).clickMenuItem(R.id.action_view);
        Screens.pause();
        ProfessionsCategoriesActivity screen = (ProfessionsCategoriesActivity) categories;
        // Typing "plu" brings up both "plumber" and "boiler repair" as suggestions.
        screen.searchView.getSearchInput().setText("plu");
        Screens.pause();
        assertTrue(AppStart.visibleTexts(categories).containsAll(Arrays.asList("plumber", "boiler repair")));
        Screens.tap(screen.searchView.getSuggestionsList(), "plumber");
        // Back closes the search; the picked suggestion stays selected.
        categories.onBackPressed();
        Screens.pause();
        assertEquals("2", ((TextView) categories.findViewById(R.id.count_text)).getText().toString());

        // next: the server holds them, and the profile screen follows
        Screens.tap(categories.getWindow().getDecorView(), app.getString(R.string.login_next));
        // getNextStartedActivity removes each started intent as it returns it. The wait therefore
        // drains earlier intents until the profile screen's intent appears.
        Wait.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && FillProfileActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Order on the server: the electrician (102) with the number "+44 7911 123456" stored as
        // "447911123456", then the plumber (101) with empty contact fields.
        assertEquals(Arrays.asList("102,447911123456,Joe Bloggs", "101,,"), server.professionsOf(PHONE));
    }

    @Test
    public void settingsChangeTheProfessionsOnTheServer() throws Exception {
        signIn();
        // The same plumber is put on the server and in the local database, so the screen opens
        // with a count of "1".
        server.setProfessions(PHONE, "101,447700900999,Pete Plumber");
        SelectedProfession plumber = new SelectedProfession();
        plumber.id = 101;
        plumber.contactNumber = "447700900999";
        plumber.contactName = "Pete Plumber";
        SelectedProfession.save(DataBaseManager.getOrCreate(app).getDatabase(), Collections.singletonList(plumber));
        app.updateContactIds(Collections.singletonList(101L));
        // The home screen is created before the save so that its professions card can be checked
        // afterwards.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        // as the home screen's professions card and the settings screen open it
        Intent intent = new Intent(app, ProfessionsCategoriesActivity.class).putExtra("settings", true);
        Activity categories = Robolectric.buildActivity(ProfessionsCategoriesActivity.class, intent).setup().get();
        Wait.until(() -> AppStart.visibleTexts(categories).contains("Home and repairs"));
        assertEquals("1", ((TextView) categories.findViewById(R.id.count_text)).getText().toString());
        Activity list = openCategory(categories, "Home and repairs");
        Screens.tap(list.getWindow().getDecorView(), "electrician");
        returnTo(categories, list);

        // Save in settings mode sends the list and finishes the screen; the test waits for
        // isFinishing.
        Screens.tap(categories.getWindow().getDecorView(), app.getString(R.string.save));
        Wait.until(categories::isFinishing);
        // The plumber keeps its contact, and the electrician is added without one.
        assertEquals(Arrays.asList("101,447700900999,Pete Plumber", "102,,"), server.professionsOf(PHONE));
        assertEquals(Arrays.asList(101L, 102L), app.getProfessionIds());
        // the home screen's card shows them
        Wait.stepping(() -> AppStart.visibleTexts(main).contains("Electrician"));
    }
}
