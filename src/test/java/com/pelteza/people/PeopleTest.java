package com.pelteza.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.people.connections.ConnectionsByPersonActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** The People tab from the start, a person's professions and reviews, asking him for a recommendation. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    static final String ME = "447911123401", BOB = "447911123402", CAROL = "447911123403", DAVE = "447911123404";

    private StubServer server;
    private CheckMateApp app;
    private MainFragmentActivity main;
    private FriendsMainFragment people;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // Carol is in Bob's phone book; she rated Bob's plumber
        server.addUser(BOB, "Bob", CAROL);
        server.addUser(CAROL, "Carol");
        server.addUser(DAVE, "Dave");
        server.setCity(BOB, 2);
        server.setProfessions(BOB, "101,447700900999,Pete Plumber", "201,447700900998,Dan Dentist");
        server.setProfessions(CAROL, "301,447700900997,Harriet Hair");
        server.rate(server.openRequest(CAROL, BOB, 101, "Know a plumber?"), 5, "Fixed our boiler fast");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A signed-up user whose phone book (Bob, Dave) the app uploads; then the app from its launcher. */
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
        showPeople(AppStart.launch(server));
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

    @Test
    public void peopleArePagedAndFilteredAndAPersonShowsHisProfessionsAndReviews() throws Exception {
        for (int i = 1; i <= 10; i++) {
            server.rate(server.openRequest(DAVE, BOB, 101, "Plumber?"), 4, "Good job " + i);
        }
        startSignedUp();
        // All: everybody; Friends: the phone book's users under its names; Others: friends of friends
        View all = page(FriendsAllFragment.class), friends = page(FriendsInContactsFragmentFriends.class);
        View others = page(FriendsOthersFragmentFriends.class);
        assertTrue(shows(all, "Bobby B") && shows(all, "Dave D") && shows(all, "Carol"));
        assertTrue(shows(friends, "Bobby B") && !shows(friends, "Carol"));
        assertTrue(shows(others, "Carol") && !shows(others, "Bobby B"));

        // the in-page filter
        ((ViewGroup) people.tabs.getChildAt(0)).getChildAt(1).performClick(); // the search button, then its box
        ((EditText) ((ViewGroup) people.tabs.getChildAt(1)).getChildAt(0)).setText("car");
        Screens.pause();
        assertTrue(shows(all, "Carol") && !shows(all, "Bobby B"));
        people.tabs.closeSearch();
        Screens.pause();

        // Bob: his city and professions with their rating; his reviews, by the reviewer's name
        ConnectionsByPersonActivity bob = open("Bobby B");
        View screen = bob.getWindow().getDecorView();
        assertTrue(shows(screen, "2 connections in Manchester") && shows(screen, "plumber") && shows(screen, "Votes: 11"));
        Screens.tap(screen, "11 reviews");
        waitFor(() -> shows(screen, "Good job 10"));
        assertTrue(shows(screen, "Reviews of plumber") && shows(screen, "Dave D"));
        // the first review is on the second page, loaded as the list scrolls to its end
        RecyclerView reviews = (RecyclerView) bob.findViewById(R.id.reviews);
        waitFor(() -> {
            reviews.scrollBy(0, 2000);
            return shows(screen, "Fixed our boiler fast") && shows(screen, "Carol");
        });
        bob.finish();

        // Dave knows no professions
        ConnectionsByPersonActivity dave = open("Dave D");
        assertTrue(shows(dave.getWindow().getDecorView(), app.getString(R.string.no_such_connections)));
    }

    @Test
    public void askingForARecommendationSendsARequestThatTheMessagesListShows() throws Exception {
        startSignedUp();
        // a connection gone since the app loaded the people: the server's error is shown
        server.setProfessions(CAROL, "301,447700900997,Harriet Hair");
        ConnectionsByPersonActivity carol = open("Carol");
        ask(carol, "Do you know a hairdresser?");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No such connection."));
        ShadowDialog.getLatestDialog().dismiss();
        carol.finish();

        // Bob's plumber: the request is sent and the connection shows it
        ConnectionsByPersonActivity bob = open("Bobby B");
        View asked = ask(bob, "Know a good plumber?");
        assertEquals("Bobby B", ((TextView) asked.findViewById(R.id.textName)).getText().toString());
        assertTrue(((TextView) asked.findViewById(R.id.textProfession)).getText().toString().endsWith("Manchester"));
        waitFor(() -> shows(bob.getWindow().getDecorView(), "Request" + System.getProperty("line.separator") + "sent"));
        assertEquals(app.getString(R.string.request_message), ShadowToast.getTextOfLatestToast());
        bob.finish();

        // the Messages list shows it; it opens the request the server holds for both sides
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_MESSAGES).select();
        waitFor(() -> shows(main.getWindow().getDecorView(), "Know a good plumber?"));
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
        // a preview account from the start, located in London; its network: the country's users
        Activity choose = PreviewUser.locatedAt(server, 51.5, -0.12);
        showPeople(choose);

        // his reviews come from the preview API; asking offers the full mode instead
        ConnectionsByPersonActivity bob = open("Bob");
        Screens.tap(bob.getWindow().getDecorView(), "1 reviews");
        waitFor(() -> shows(bob.getWindow().getDecorView(), "Fixed our boiler fast"));
        Screens.tap(bob.getWindow().getDecorView(), "Available");
        assertTrue(bob.getModeDialog().isShowing());
    }

    /** Taps the first connection's "Available" and asks with this message; returns the dialog's content. */
    private static View ask(Activity person, String message) {
        Screens.tap(person.getWindow().getDecorView(), "Available");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtIntroductionLetter)).setText(message);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.pause();
        return dialog.getCustomView();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment f : people.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** Taps a person on the All page: his screen. */
    private ConnectionsByPersonActivity open(String name) throws Exception {
        Screens.tap(page(FriendsAllFragment.class), name);
        return (ConnectionsByPersonActivity) AppStart.settle(main);
    }

    private static boolean shows(View root, String text) {
        return Screens.find(root, text) != null;
    }

    /** Lets the screens' delayed work run (their clock moves) until a condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call() && System.currentTimeMillis() < end; ) {
            Screens.pause();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
