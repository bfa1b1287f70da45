/*
 * Checks the search flow of a signed-up account in Robolectric against a stub server. setUp seeds
 * a chain of users (Ann linked to Bob, Bob linked to Carol) with professions and one rated
 * request. It writes the account into the app's settings, registers a speech recognition service
 * and launches the main screen. openSearch opens SearchActivity and stores it in the field that
 * every helper reads, so each test calls it first. The tests cover the explore screen,
 * suggestions, result rows, the user card, sending a request, history order and removal, the
 * no-results error, empty queries and a voice query.
 */
package com.pelteza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelteza.testing.Screens.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Wait;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Search from home's search bar for a signed-up user whose network (Bob, and Carol through
 * Bob) is made for the run: suggestions, results, a result's card, asking, history; no results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Phone numbers serve as account keys on the stub server; setUp links ME to BOB and BOB to
     * CAROL, so Carol is reached only through Bob.
     */
    static final String ME = "447700900401";
    static final String BOB = "447700900402";
    static final String CAROL = "447700900403";

    private StubServer server;
    private CheckMateApp app;
    private Activity main;
    /**
     * Set by openSearch; list(), type() and submit() all read views from it, so it must be set
     * before they are called.
     */
    private SearchActivity search;

    @After
    public void tearDown() {
        // setUp starts a fresh stub server for every test, so each test stops its own here.
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // Ann's id returned by the server becomes the app's user id below; the phones given after
        // each name link the users to one another.
        long id = server.addUser(ME, "Ann", BOB);
        server.addUser(BOB, "Bob", ME, CAROL);
        server.addUser(CAROL, "Carol", BOB);
        server.setProfessions(BOB, "101,447700900999,Pete Plumber");
        server.setProfessions(CAROL, "102,447700900998,Eve Sparks");
        // Carol opens a request to Bob for profession 101 and rates it 4. The plumber row later
        // shows this as one review, one person and a 4-star rating.
        server.rate(server.openRequest(CAROL, BOB, 101, "Plumber?"), 4, "Fixed it fast");
        // a dentist known only in another city
        server.addUser("447700900404", "Dave");
        // Placing Dave in city 2 is what keeps "dentist" out of the popular list that the
        // typed-query test checks.
        server.setCity("447700900404", 2);
        server.setProfessions("447700900404", "201,447700900997,Dan Dentist");
        AppSettings settings = app.getSettings();
        // These four settings are what a finished sign-up would leave behind, so the app starts as
        // an account that is already signed in.
        settings.setPhone(ME);
        settings.setAuthToken(server.tokenOf(ME));
        settings.setUserId(String.valueOf(id));
        settings.acceptTerms();
        // Loads the start-up data; the next line waits until registration counts as finished.
        app.getGlobalPresenter().ensureStartupData(false);
        Wait.stepping(settings::isRegistrationFinished);
        // the device has a speech recognizer
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // The two lines register a service that answers RecognitionService's interface, so a
        // SpeechRecognizer can be created for the microphone test.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // Launched only after the settings and the recognizer are in place, so the app opens
        // straight on MainFragmentActivity, as the assertion checks.
        main = AppStart.launch(server);
        assertTrue(main instanceof MainFragmentActivity);
    }

    /** Home's search bar (or its microphone) opens the search screen. */
    private void openSearch(int viewId) throws Exception {
        View bar = (View) find(main.getWindow().getDecorView(), app.getString(R.string.search_content_empty_hint)).getParent();
        (viewId == 0 ? bar : bar.findViewById(viewId)).performClick();
        search = (SearchActivity) AppStart.settle(main);
    }

    @Test
    public void typedQuerySuggestsFindsOpensAsksAndIsKeptInHistory() throws Exception {
        openSearch(0);
        // the explore screen: the server's most popular professions
        Wait.stepping(() -> find(list(), "Most popular in your city") != null);
        assertNotNull(find(list(), "electrician"));
        assertNull(find(list(), "dentist"));

        type("plu");
        RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.results_recycler);
        // Exactly two suggestion rows for "plu"; the next lines show that they hold "boiler
        // repair" and "plumber".
        Wait.stepping(() -> suggestions.getChildCount() == 2);
        assertNotNull(find(suggestions, "boiler repair"));
        Screens.tap(suggestions, "plumber");

        // Bob's plumber, rated by Carol's request on it
        Wait.stepping(() -> find(list(), "Home and repairs - Plumber") != null);
        View row = Screens.row(list(), "Home and repairs - Plumber");
        // One review, one person and the rating of 4 all come from Carol's single rated request
        // made in setUp.
        assertNotNull(find(row, "Read 1 reviews"));
        assertNotNull(find(row, "1 people"));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);
        assertNull(find(list(), "Home and repairs - Electrician"));
        assertEquals(1, server.searchCount("plumber"));
        // Tapping a suggestion both runs the search and records its keyword as the only history
        // entry.
        assertEquals(Collections.singletonList("plumber"), search.getPresenter().getSearchHistory());

        // the result's card; back to the results
        row.findViewById(R.id.reviews_count).performClick();
        Wait.stepping(() -> find(search.findViewById(R.id.userCardContainer), "As plumber") != null);
        search.onBackPressed();
        // Back closes the card and leaves the activity open: the container turns GONE and the
        // results stay in place.
        Wait.stepping(() -> search.findViewById(R.id.userCardContainer).getVisibility() == View.GONE);

        // ask Bob for his plumber: the server holds the request, the row shows it sent
        row.findViewById(R.id.request_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.getCustomView()).getChildAt(1)).setText("Is he free on Monday?");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Wait.stepping(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()));
        // The local requests table holds only this one request, so its single _id is the id the
        // server assigned, and that id is used to read what the server received.
        Map<String, Object> sent = server.requestSeenBy(ME,
                DatabaseUtils.longForQuery(DataBaseManager.getInstance().getDatabase(), "SELECT _id FROM requests", null));
        assertEquals("Is he free on Monday?", sent.get("optionalMessage"));
        assertEquals("plumber", sent.get("professionKeyword"));
        assertEquals("from", sent.get("requestType"));
        // The row's request button turns disabled once the request is recorded as sent.
        Wait.stepping(() -> !Screens.row(list(), "Home and repairs - Plumber").findViewById(R.id.request_button).isEnabled());

        // a person's name finds his recommendations; both searches are kept, newest first
        type("carol");
        submit();
        Wait.stepping(() -> find(list(), "Home and repairs - Electrician") != null);
        // History is newest first, so the later "carol" comes before "plumber".
        assertEquals(Arrays.asList("carol", "plumber"), search.getPresenter().getSearchHistory());

        // back to the explore screen: the history is shown and removed
        search.onBackPressed();
        Wait.stepping(() -> find(list(), "carol") != null && find(list(), "Explore") != null);
        // One tap on Remove empties the whole history, as the empty list below shows.
        Screens.tap(list(), "Remove");
        assertTrue(search.getPresenter().getSearchHistory().isEmpty());
        assertNull(find(list(), "carol"));
    }

    @Test
    public void noResultsAnEmptyQueryAndAVoiceQuery() throws Exception {
        openSearch(0);
        type("astronaut");
        submit();
        // An unmatched query shows the error container with the query in its text, and it still
        // counts as one server search.
        Wait.stepping(() -> search.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        assertEquals("Nothing found for astronaut", ((TextView) search.findViewById(R.id.searchErrorText)).getText().toString());
        assertEquals(1, server.searchCount("astronaut"));

        // an empty query is not sent nor kept
        type("");
        submit();
        // A fixed pause, since nothing should change; the checks after it confirm the empty query
        // was neither sent nor kept.
        Screens.pause();
        assertEquals(Collections.singletonList("astronaut"), search.getPresenter().getSearchHistory());
        assertEquals(0, server.searchCount(""));

        // the microphone: what the speech recognizer heard is searched
        search.finish();
        openSearch(R.id.image_microphone);
        Wait.stepping(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getLastRecognizerIntent().getAction());
        Bundle heard = new Bundle();
        // Delivers one recognized phrase to the recognizer's listener. The app searches it, and
        // the check lowercases the field so the case of the shown text does not matter.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Electrician")));
        speech.triggerOnResults(heard);
        Wait.stepping(() -> find(list(), "Home and repairs - Electrician") != null);
        assertEquals("electrician", ((EditText) search.findViewById(R.id.search_edit)).getText().toString().toLowerCase());
    }

    /**
     * The results list also holds the explore screen and the history rows, as the finds on it
     * show.
     */
    private RecyclerView list() {
        return (RecyclerView) search.findViewById(R.id.results);
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
    }

    /**
     * Submits the field as the keyboard's search key would.
     */
    private void submit() {
        ((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

}
