package com.pelteza.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.people.connections.ConnectionsByPersonActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** J16, J17: the People tab from the start, a person's professions and reviews, asking him for a recommendation. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    static final String ME = "447911123401";
    static final String BOB = "447911123402";
    static final String CAROL = "447911123403";
    static final String DAVE = "447911123404";

    private StubServer server;
    private CheckMateApp app;
    private MainFragmentActivity main;
    private FriendsMainFragment people;
    private long bobId;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // Bob and Dave are in my phone book; Carol only in Bob's; Carol rated Bob's plumber
        bobId = server.addUser(BOB, "Bob", CAROL);
        server.addUser(CAROL, "Carol");
        server.addUser(DAVE, "Dave");
        server.setCity(BOB, 2);
        server.setProfessions(BOB, "101,447700900999,Pete Plumber", "201,447700900998,Dan Dentist");
        server.setProfessions(CAROL, "301,447700900997,Harriet Hair");
        server.rate(server.openRequest(CAROL, BOB, 101, "Know a plumber?"), 5, "Fixed our boiler fast");
    }

    /** A signed-up user whose phone book the app uploads; the app from its launcher, on the People tab. */
    private void startSignedUp() throws Exception {
        long id = server.addUser(ME, "Ann");
        server.setProfessions(ME, "102,447700900996,Ed Electric");
        PhoneBook.install("Bobby B", "+44 7911 123402", "Dave D", "+44 7911 123404");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        AppSettings settings = app.getSettings();
        settings.setPhone(ME);
        settings.setAuthToken(server.tokenOf(ME));
        settings.setUserId(String.valueOf(id));
        settings.setLocationCity(2, "Manchester");
        settings.markProfileFilled();
        settings.markRegistrationPending();
        app.getGlobalPresenter().syncContacts(false);
        Wait.until(() -> server.phoneBookOf(ME).size() == 2);
        Activity front = AppStart.launch(server);
        showPeople(front);
    }

    private void showPeople(Activity front) throws Exception {
        Wait.until(app.getSettings()::isRegistrationFinished);
        main = (MainFragmentActivity) AppStart.settle(front);
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_PEOPLE).select();
        AppStart.settle(main);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            people = f instanceof FriendsMainFragment ? (FriendsMainFragment) f : people;
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void peopleArePagedAndFilteredAndAPersonShowsHisProfessionsAndReviews() throws Exception {
        startSignedUp();
        // All: everybody; Friends: the phone book's users under its names, then contacts to invite; Others: friends of friends
        View all = page(FriendsAllFragment.class);
        View friends = page(FriendsInContactsFragmentFriends.class);
        View others = page(FriendsOthersFragmentFriends.class);
        for (String name : new String[]{"Bobby B", "Dave D", "Carol"}) {
            assertNotNull(name, Screens.find(all, name));
        }
        assertNotNull(Screens.find(friends, "Bobby B"));
        assertNull(Screens.find(friends, "Carol"));
        assertNotNull(Screens.find(others, "Carol"));
        assertNull(Screens.find(others, "Bobby B"));

        // the in-page filter
        View search = find(people.tabs, ImageView.class, true);
        search.performClick();
        ((EditText) find(people.tabs, EditText.class, false)).setText("car");
        Screens.pause();
        assertNotNull(Screens.find(all, "Carol"));
        assertNull(Screens.find(all, "Bobby B"));
        people.tabs.closeSearch();
        Screens.pause();

        // Bob: his city and professions with their rating; his reviews, by the name I know the reviewer by
        ConnectionsByPersonActivity bob = open(all, "Bobby B");
        assertEquals(bobId, bob.getIntent().getLongExtra("contactId", 0));
        View screen = bob.getWindow().getDecorView();
        assertNotNull(Screens.find(screen, "2 connections in Manchester"));
        assertNotNull(Screens.find(screen, "plumber"));
        assertNotNull(Screens.find(screen, "Votes: 1"));
        Screens.tap(screen, "1 reviews");
        waitFor(() -> Screens.find(screen, "Fixed our boiler fast") != null);
        assertNotNull(Screens.find(screen, "Reviews of plumber"));
        assertNotNull(Screens.find(screen, "Carol"));
        bob.finish();

        // Dave knows no professions
        ConnectionsByPersonActivity dave = open(all, "Dave D");
        assertNotNull(Screens.find(dave.getWindow().getDecorView(), app.getString(R.string.no_such_connections)));
    }

    @Test
    public void askingForARecommendationSendsARequestThatTheMessagesListShows() throws Exception {
        startSignedUp();
        // a connection gone since the app loaded the people: the server's error is shown
        server.setProfessions(CAROL, "301,447700900997,Harriet Hair");
        ConnectionsByPersonActivity carol = open(page(FriendsAllFragment.class), "Carol");
        ask(carol, "Do you know a hairdresser?");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No such connection.") != null);
        ShadowDialog.getLatestDialog().dismiss();
        carol.finish();

        // Bob's plumber: the request is sent, the connection shows it, the server holds it for both sides
        ConnectionsByPersonActivity bob = open(page(FriendsAllFragment.class), "Bobby B");
        ask(bob, "Know a good plumber?");
        waitFor(() -> Screens.find(bob.getWindow().getDecorView(), "Request" + System.getProperty("line.separator") + "sent") != null);
        assertEquals(app.getString(R.string.request_message), ShadowToast.getTextOfLatestToast());
        bob.finish();

        // the Messages list shows it; it opens the request the server holds
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_MESSAGES).select();
        waitFor(() -> Screens.find(main.getWindow().getDecorView(), "Know a good plumber?") != null);
        Screens.tap(main.getWindow().getDecorView(), "Know a good plumber?");
        long requestId = shadowOf(main).getNextStartedActivity().getLongExtra("request_id", 0);
        Map<String, Object> mine = server.requestSeenBy(ME, requestId);
        assertEquals("from", mine.get("requestType"));
        assertEquals("Plumber", mine.get("professionTitle"));
        assertEquals("Know a good plumber?", mine.get("optionalMessage"));
        assertEquals("to", server.requestSeenBy(BOB, requestId).get("requestType"));
    }

    @Test
    public void aPreviewUserIsOfferedTheFullModeInsteadOfAsking() throws Exception {
        // a preview account from the start: the mode chosen, the device's position; its network: the country's users
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity splash = AppStart.launch(server);
        splash.findViewById(2131820781).performClick();
        Activity choose = AppStart.settle(splash);
        choose.findViewById(2131820749).performClick();
        Wait.until(() -> app.getLocationProvider().isListening());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        showPeople(choose);

        ConnectionsByPersonActivity bob = open(page(FriendsAllFragment.class), "Bob");
        Screens.tap(bob.getWindow().getDecorView(), "Available");
        assertTrue(bob.getModeDialog().isShowing());
    }

    /** Taps the first connection's "Available" and asks with this message. */
    private static void ask(Activity person, String message) {
        Screens.tap(person.getWindow().getDecorView(), "Available");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtIntroductionLetter)).setText(message);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.pause();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment f : people.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private ConnectionsByPersonActivity open(View page, String name) throws Exception {
        Screens.tap(page, name);
        return (ConnectionsByPersonActivity) AppStart.settle(main);
    }

    /** The first view of this type under root (with a tap listener, when asked). */
    private static View find(View root, Class<?> type, boolean clickable) {
        if (type.isInstance(root) && (!clickable || root.hasOnClickListeners())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type, clickable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the screen's delayed work run (its clock moves) until a condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Screens.pause();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
