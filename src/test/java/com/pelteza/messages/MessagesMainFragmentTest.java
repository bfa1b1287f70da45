/*
 * Launches the main screen for a user signed in on the device and works through the Messages tab
 * against a stub backend. Two requests are opened on the server; the test then lists, pages,
 * closes and reopens, blocks and unblocks, deletes and opens them through the UI. After each
 * action it checks the toast and what each user sees on the server. The private helpers locate the
 * tab's fragment, find a row by its user name among the rows currently attached, and pick entries
 * from the long-press options dialog. The static signIn is shared with RequestsRulesTest.
 */
package com.pelteza.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.chat.ChatActivity;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Wait;
import com.pelteza.testing.SignedUpUser;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Messages tab: requests between users made for the run, listed, opened and acted on. */
@RunWith(RobolectricTestRunner.class)
public class MessagesMainFragmentTest {
    /**
     * Phone keys under which the stub server registers users and answers per-user queries.
     */
    static final String ME = "447700900301";
    static final String BOB = "447700900302";
    static final String CAROL = "447700900303";

    private StubServer server;
    private MainFragmentActivity activity;
    private MessagesAllFragment all;
    /**
     * The server's id for ME, needed later by SignedUpUser.onDevice.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        me = server.addUser(ME, "Ann", BOB);
        server.addUser(BOB, "Bob", ME);
        server.addUser(CAROL, "Carol");
        server.setProfessions(ME, "101,447700900999,Pete Plumber");
        server.setProfessions(CAROL, "101,447700900998,Paul Plumber");
    }

    /**
     * Writes only the phone, auth token and user id into the settings, enough for API calls
     * without going through the launcher.
     */
    static void signIn(StubServer server, long id, String phone) {
        CheckMateApp app = CheckMateApp.getInstance();
        app.getSettings().setPhone(phone);
        app.getSettings().setAuthToken(server.tokenOf(phone));
        app.getSettings().setUserId(String.valueOf(id));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsAreListedOpenedClosedBlockedAndDeleted() throws Exception {
        // The returned ids are used to look up each side's copy of a request on the server and to
        // check the chat intent's extra.
        long fromBob = server.openRequest(BOB, ME, 101, "Do you know a plumber?");
        long toCarol = server.openRequest(ME, CAROL, 101, "Hi Carol");
        SignedUpUser.onDevice(server, ME, me);
        activity = (MainFragmentActivity) AppStart.launch(server);
        ((TabLayout) activity.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_MESSAGES).select();

        // the request with news comes first (/requests/all/new): its message, unread count and expiry
        all = messages().allFragment;
        // Rows appear only after the asynchronous fetch, so the lookup is retried until it
        // succeeds.
        Wait.stepping(() -> row("Bob") != null);
        assertTrue(texts(row("Bob")).contains("Do you know a plumber?"));
        // The "1" is the unread count shown on Bob's row.
        assertTrue(texts(row("Bob")).contains("1"));
        assertTrue(texts(row("Bob")).contains("Expires in 24 hours"));
        // Carol's request has no news, so it is not part of the first load.
        assertNull(row("Carol"));

        // "load more" fetches the pages of /requests/all
        click(find(all.recyclerView, "Load more"));
        Wait.stepping(() -> row("Carol") != null);
        assertTrue(texts(row("Carol")).contains("Hi Carol"));

        // close and reopen the chat with Carol
        choose("Carol", "Close chat");
        Wait.stepping(() -> "Chat with Carol closed".equals(ShadowToast.getTextOfLatestToast()));
        // Closing is recorded on both users' copies of the request.
        assertEquals(true, server.requestSeenBy(ME, toCarol).get("closed"));
        assertEquals(true, server.requestSeenBy(CAROL, toCarol).get("closed"));
        choose("Carol", "Reopen chat");
        Wait.stepping(() -> "Chat with Carol reopened".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, server.requestSeenBy(CAROL, toCarol).get("closed"));

        // block and unblock Bob: each side sees it
        choose("Bob", "Block Bob");
        Wait.stepping(() -> "Bob blocked".equals(ShadowToast.getTextOfLatestToast()));
        // ME's copy marks the block as the number 1 while Bob's copy uses a boolean, so the
        // expected values differ in type.
        assertEquals(1, server.requestSeenBy(ME, fromBob).get("userBlocked"));
        assertEquals(true, server.requestSeenBy(BOB, fromBob).get("blocked"));
        choose("Bob", "Unblock Bob");
        Wait.stepping(() -> "Bob unblocked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, server.requestSeenBy(BOB, fromBob).get("blocked"));

        // "block this chat" asks, then deletes it for me only; the Sent page, which does not hold it, changes nothing
        List<String> sentChanges = new ArrayList<>();
        messages().outboxFragment.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sentChanges.add("changed");
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                sentChanges.add("removed " + start);
            }
        });
        choose("Bob", "Block this chat");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Wait.stepping(() -> "Chat with Bob deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row("Bob"));
        assertEquals(new ArrayList<String>(), sentChanges);
        // The request is gone from ME's side only; Bob still has his copy.
        assertNull(server.requestSeenBy(ME, fromBob));
        assertNotNull(server.requestSeenBy(BOB, fromBob));

        // a tap opens the chat of the request
        click(row("Carol"));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it below.
        Wait.stepping(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The default 0 makes a missing extra fail the comparison.
        assertEquals(toCarol, chat.getLongExtra("request_id", 0));
    }

    /**
     * Searches the fragments attached to the activity; fails if the Messages fragment has not been
     * created.
     */
    private MessagesMainFragment messages() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesMainFragment) {
                return (MessagesMainFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    /** Long-presses a row and picks an entry of the options dialog. */
    private void choose(String name, String option) throws Exception {
        row(name).performLongClick();
        // The options dialog's custom view is a ListView; its items are compared to the option
        // text with equals.
        ListView options = (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                shadowOf(options).performItemClick(i);
                Wait.stepping(() -> true);
                return;
            }
        }
        throw new AssertionError(option + " not offered");
    }

    /** The row of the All page whose title is this name. */
    private View row(String name) {
        // Only children currently attached to the RecyclerView are searched, so a row that is not
        // laid out yields null.
        for (int i = 0; i < all.recyclerView.getChildCount(); i++) {
            View child = all.recyclerView.getChildAt(i);
            TextView title = (TextView) child.findViewById(R.id.txt_user_name);
            // Children without a name view, such as the "Load more" entry, are skipped by the null
            // check.
            if (title != null && name.equals(title.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given one.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> list = new java.util.ArrayList<>();
        collect(view, list);
        return list;
    }

    private static void collect(View view, java.util.List<String> list) {
        // Views that are invisible or gone are skipped along with their subtrees, so hidden labels
        // never count as shown content.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }

    /**
     * Asserts first so that a missing view fails the test with an assertion error rather than a
     * NullPointerException.
     */
    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
    }

}
