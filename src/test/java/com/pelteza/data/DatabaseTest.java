/*
 * Tests the local SQLite repositories and the badge count on a freshly reset app. Requests are
 * stored and read back, and provided numbers are looked up by request id and number.
 * updateBadgeCount posts a CacheUpdatedEvent on the default EventBus and stores the count in
 * settings.
 */
package com.pelteza.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.pelteza.app.CheckMateApp;
import com.pelteza.events.CacheUpdatedEvent;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.NumberName;
import com.pelteza.models.UserInfo;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private CheckMateApp app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Starts each test from a reset app, so rows from other tests do not affect the count.
        TestBackend.resetApp();
        app = CheckMateApp.getInstance();
        db = DataBaseManager.getInstance().getDatabase();
    }

    /**
     * The contactId is 100 + id, so request 2 reads back user id 102.
     */
    private static DetailsRequest request(long id, int msgNew, long expiredOn) {
        DetailsRequest r = new DetailsRequest();
        r.id = id;
        r.title = "Plumber " + id;
        r.blocked = false;
        r.closed = false;
        r.msgNew = msgNew;
        r.expiredOn = expiredOn;
        r.userInfo = new UserInfo();
        r.userInfo.contactId = 100 + id;
        r.userInfo.foundInContacts = false;
        return r;
    }

    @Test
    public void requestsAreStoredAndReadBack() {
        assertTrue(RequestsRepository.insertRequest(request(2, 0, 0), db));

        DetailsRequest read = RequestsRepository.getRequestById(db, 2);
        assertEquals("Plumber 2", read.title);
        assertEquals(102, read.getUserId());

        NumberName number = new NumberName();
        number.number = "4915112345678";
        number.name = "Anna";
        ProvidedNumbersRepository.saveNumbers(db, 2, Arrays.asList(number));
        assertEquals("Anna", ProvidedNumbersRepository.findName(db, 2, "4915112345678"));
        // Names are keyed by request as well, so the same number under request 1 finds nothing.
        assertNull(ProvidedNumbersRepository.findName(db, 1, "4915112345678"));
    }

    /**
     * Public, with an onEvent method, so the EventBus can find and call it; the field is volatile
     * because the poll reads it.
     */
    public static class BadgeListener {
        public volatile CacheUpdatedEvent event;

        public void onEvent(CacheUpdatedEvent event) {
            this.event = event;
        }
    }

    @Test
    public void unreadRequestsAreCountedForTheBadge() throws Exception {
        RequestsRepository.insertRequest(request(1, 3, 0), db);
        RequestsRepository.insertRequest(request(2, 0, 0), db);
        RequestsRepository.insertRequest(request(3, 1, 0), db);
        final BadgeListener listener = new BadgeListener();
        EventBus.getDefault().register(listener);
        try {
            app.updateBadgeCount();
            Wait.until(() -> listener.event != null);
        } finally {
            // Unregistered in finally, so the listener never stays on the shared default bus.
            EventBus.getDefault().unregister(listener);
        }
        // Unread counts 3, 0 and 1 give two requests with unread messages, so the badge is 2, not
        // the total of 4.
        assertEquals(2, listener.event.count);
        assertEquals(2, app.getSettings().getInt("home_new_indicator"));
    }

}
