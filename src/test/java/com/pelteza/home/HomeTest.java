/*
 * Drives the app under Robolectric against a stub backend that each test starts fresh and stops
 * afterwards. The first test uses the sign-up and launch helpers from MainScreenTest, waits for
 * the dashboard page, then checks the local request store and what each card opens. The second
 * queues a rating prompt on the server before launch and takes both its branches: the "not really"
 * path posts feedback, and a second prompt leads to the store. Server-side effects are polled with
 * Wait.until because the app sends them asynchronously.
 */
package com.pelteza.home;

import static com.pelteza.main.MainScreenTest.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.R;
import com.pelteza.account.professions.ProfessionsCategoriesActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.RequestsRepository;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.main.MainScreenTest;
import com.pelteza.models.DetailsRequest;
import com.pelteza.search.SearchActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The home dashboard and its cards; the review prompt and the feedback it leads to. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dashboardIsShownAndItsCardsOpenWhatTheyLeadTo() throws Exception {
        MainScreenTest.signUp(server);
        MainFragmentActivity main = MainScreenTest.launchSignedUp(server);
        // Waiting for "Bob" on page 0 ensures the dashboard's fetch has finished; reading the
        // repository earlier could find it empty.
        MainScreenTest.waitForText(main, 0, "Bob");
        View home = MainScreenTest.page(main, 0);
        // the dashboard's request with news (Bob's) is kept on the device before the messages tab opens
        List<DetailsRequest> toMe = RequestsRepository.getRequestsToMe();
        // Index 0 is taken without a size check; signUp opens only the one request from Bob, so
        // the list should hold exactly that.
        assertEquals("Do you know a plumber?", toMe.get(0).optionalMessage);
        assertEquals(1, toMe.get(0).msgNew);

        Screens.tap(home, "People around you");
        // This card switches the pager in place, so no started intent is checked here.
        assertEquals(MainFragmentActivity.TAB_PEOPLE, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        Screens.tap(home, "Change professions");
        // getNextStartedActivity removes the intent from the queue, so the read for the search
        // card below sees only the intent that card started.
        Intent professions = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfessionsCategoriesActivity.class.getName(), professions.getComponent().getClassName());
        assertTrue(professions.getBooleanExtra("settings", false));
        Screens.tap(home, "Search for the professional you need");
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewPromptLeadsToFeedbackOrToTheStore() throws Exception {
        MainScreenTest.signUp(server);
        // The server must ask before launch, because the prompt is shown while the main screen
        // starts.
        server.askReview(ME);
        MainScreenTest.launchSignedUp(server);
        assertEquals("Do you like CheckMate?", prompt().getContentView().getText().toString());

        // "not really": the app says so and asks what to do better; an empty text is not sent
        prompt().getActionButton(DialogAction.NEGATIVE).performClick();
        MaterialDialog feedback = prompt();
        // Pressing send with the text field still empty only shows a toast; the count of 2 awaited
        // below shows nothing was posted for it.
        feedback.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(CheckMateApp.getInstance().getString(R.string.exp_home_empty_feedback), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.getCustomView().findViewById(R.id.txt_feedback)).setText("More plumbers please");
        feedback.getActionButton(DialogAction.POSITIVE).performClick();
        // The two entries are the "notliked" answer sent by the negative button and the typed
        // text.
        Wait.until(() -> server.feedbackOf(ME).size() == 2);
        assertEquals(Arrays.asList("notliked", "More plumbers please"), server.feedbackOf(ME));

        // asked again (the app's own reset; the server asks once more): "yes", then "rate now" opens the store
        CheckMateApp.getInstance().getGlobalPresenter().showRateAppPrompt();
        // Both are needed: the app's reset clears its own record of having asked, and the server
        // has to ask once more.
        server.askReview(ME);
        MainFragmentActivity main = MainScreenTest.launchSignedUp(server);
        prompt().getActionButton(DialogAction.POSITIVE).performClick();
        // The first positive click answers "yes" on the like prompt; this second one hits "rate
        // now" on the dialog that follows.
        prompt().getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        Wait.until(() -> server.feedbackOf(ME).size() == 3);
        // Index 2 is the third entry, after the two feedback entries from the first round.
        assertEquals("rated", server.feedbackOf(ME).get(2));
    }

    /**
     * Returns the most recent dialog and fails unless it is still showing, so a dismissed prompt
     * cannot pass for the next one.
     */
    private static MaterialDialog prompt() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
