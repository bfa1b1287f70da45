/*
 * Tests two rules the request list depends on: how RequestsRepository merges a fetched request
 * into the stored one, and how MessagesPresenter pages through requests until the last page. The
 * save helper waits for the repository's async callback, and request builds a minimal request so
 * that only the id, timestamp and message vary. The paging test signs in through
 * MessagesMainFragmentTest.signIn so that the presenter's calls reach the stub server as a known
 * user.
 */
package com.pelteza.messages;

import static com.pelteza.testing.Wait.stepping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserInfo;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the requests list rests on: merging fetched requests, the last page. */
@RunWith(RobolectricTestRunner.class)
public class RequestsRulesTest {

    private StubServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The database is read directly with getRequestById to see what the merge kept.
        db = DataBaseManager.getInstance().getDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFetchedRequestReplacesTheStoredOneUnlessItIsOlder() throws Exception {
        // With the same id 7, the request stamped 100 arrives after the one stamped 200 and is
        // dropped; the one stamped 300 then replaces it.
        save(request(7, 200, 0, "newer"));
        save(request(7, 100, 0, "older"));
        assertEquals("newer", RequestsRepository.getRequestById(db, 7).lastMessage);
        save(request(7, 300, 0, "newest"));
        assertEquals("newest", RequestsRepository.getRequestById(db, 7).lastMessage);
    }


    @Test
    public void pagesAreLoadedUpToTheLastOne() throws Exception {
        String me = "447700900401";
        String bob = "447700900402";
        MessagesMainFragmentTest.signIn(server, server.addUser(me, "Ann"), me);
        server.addUser(bob, "Bob");
        // With pages of 10 as asserted below, 12 requests give one full page and a final page of
        // 2.
        for (int i = 0; i < 12; i++) {
            server.openRequest(bob, me, 101, "Request " + i);
        }
        final List<String> pages = new ArrayList<>();
        // Each call appends the page size, plus " last" on the final page, so the list records the
        // order and shape of the pages.
        MessagesView view = new MessagesView() {
            public void onRequestsLoaded(List<DetailsRequest> requests, boolean lastPage) {
                pages.add(requests.size() + (lastPage ? " last" : ""));
            }

            public void onError(ApiError error) {
                pages.add(error.getCode());
            }

            public void onRequestsAppended(List<DetailsRequest> requests) {
            }

            public void onUserBlockedChanged(long requestId, boolean blocked, String userName, boolean silent) {
            }

            public void onRequestUpdated(DetailsRequest request, boolean silent) {
            }

            public void onRequestRemoved(long requestId, String userName) {
            }
        };
        MessagesPresenter presenter = new MessagesPresenter();
        // The same view is registered three times, so each page is reported three times: the first
        // load leaves 3 entries and the second 6.
        presenter.setViews(view, view, view);

        presenter.loadRequests(0);
        // The wait also requires loadingPage to be false, so the next loadRequests call is not
        // started while a page is still loading.
        stepping(() -> pages.size() == 3 && !presenter.loadingPage);
        presenter.loadRequests(10);
        stepping(() -> pages.size() == 6 && !presenter.loadingPage);
        // Once the last page has arrived, a request for offset 20 starts no load: loadingPage
        // stays false and no entry is added.
        presenter.loadRequests(20);
        assertFalse(presenter.loadingPage);
        assertEquals(Arrays.asList("10", "10", "10", "2 last", "2 last", "2 last"), pages);
        // The settings total and the active requests in the repository both come to 12 after the
        // two pages.
        assertEquals(12, CheckMateApp.getInstance().getSettings().getTotalRequests());
        assertEquals(12, RequestsRepository.getActiveRequests().size());
    }

    private void save(DetailsRequest... requests) throws Exception {
        // A one-element array lets the callback lambda set the flag that stepping polls.
        final boolean[] saved = {false};
        RequestsRepository.saveRequestsAsync(CheckMateApp.getInstance(), Arrays.asList(requests), () -> saved[0] = true);
        stepping(() -> saved[0]);
    }

    /**
     * Every built request is an unclosed, unblocked "to" request for a profession titled Plumber,
     * with a contact derived from the id, for example id 7 gives contact 1007 named "User 7".
     */
    private static DetailsRequest request(long id, long lastUpdate, long expiredOn, String lastMessage) {
        DetailsRequest r = new DetailsRequest();
        r.id = id;
        r.lastUpdate = lastUpdate;
        r.expiredOn = expiredOn;
        r.lastMessage = lastMessage;
        r.requestType = "to";
        r.closed = false;
        r.blocked = false;
        r.professionTitle = "Plumber";
        r.professionKeyword = "plumber";
        r.userInfo = new UserInfo();
        r.userInfo.foundInContacts = false;
        r.userInfo.contactId = 1000 + id;
        r.userInfo.contactName = "User " + id;
        return r;
    }
}
