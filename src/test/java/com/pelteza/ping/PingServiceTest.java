/*
 * Robolectric tests run the app's PingService and the GCM network scheduler against a stub server
 * that is started fresh for each test. setUp registers a user on that server and writes its token
 * and id into the shared AppSettings, so every call the service makes is made as that user. One
 * test checks that the ping's answer is written into settings. One seeds the app database with
 * requests of past, future and zero expiry and checks which ones survive a ping run. One drives
 * GCM token registration and the periodic ping through the shadowed network state and
 * runScheduledTasks.
 */
package com.pelteza.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.PushMessage;
import com.pelteza.models.UserInfo;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Services;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The periodic PING_TASK pings the server, keeps its answer and removes what has expired; scheduled tasks run when due. */
@RunWith(RobolectricTestRunner.class)
public class PingServiceTest {

    /**
     * Number under which setUp registers the signed-in user on the stub server.
     */
    static final String PHONE = "447700900301";

    private StubServer server;
    private AppSettings settings;
    /**
     * Server-side id of that user, kept so the scheduling test can ask the server which push token
     * it holds for it.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        settings = CheckMateApp.getInstance().getSettings();
        me = server.addUser(PHONE, "Ann");
        // Both token and user id are written before any service starts, because the service reads
        // them from these same shared settings.
        settings.setAuthToken(server.tokenOf(PHONE));
        settings.setUserId(String.valueOf(me));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pingTaskStoresTheServersAnswer() throws Exception {
        // Both URLs are first set to another host, so the assertions below pass only if the ping's
        // answer overwrote them with the stub server's base URL.
        settings.setResBaseUrl("http://old.example");
        settings.setRedirBaseUrl("http://old.example");

        // onRunTask is called directly with the ping tag; setupService only creates the service,
        // and no scheduler takes part here.
        Robolectric.setupService(PingService.class).onRunTask(new TaskParams("PING_TASK"));

        // The test relies on the timestamp staying non-positive until an answer is stored, so this
        // waits for the asynchronous ping to finish.
        Wait.until(() -> settings.getPingTimestamp() > 0);
        assertEquals(server.baseUrl(), settings.getString("res_base_url", null));
        assertEquals(server.baseUrl(), settings.getString("redir_base_url", null));
        // The API base URL is read through its getter, while the other two are read by their raw
        // settings keys.
        assertEquals(server.baseUrl(), settings.getApiBaseUrl());
    }

    @Test
    public void expiredRequestsAndTheirPushesAreRemoved() {
        // Expiry values are seconds since the epoch, hence the division of the millisecond clock.
        long now = System.currentTimeMillis() / 1000;
        SQLiteDatabase db = DataBaseManager.getOrCreate(CheckMateApp.getInstance()).getDatabase();
        // Request 1 expired a minute ago, request 2 expires in an hour and request 3 has 0,
        // meaning never; only request 1 is expected to go.
        store(db, 1, now - 60);
        store(db, 2, now + 3600);
        store(db, 3, 0);

        // No wait follows, so the assertions assume the cleanup is done by the time onRunTask
        // returns, unlike the network answer in the previous test.
        Robolectric.setupService(PingService.class).onRunTask(new TaskParams("PING_TASK"));

        assertNull(RequestsRepository.getRequestById(db, 1));
        // The push cached for request 1 must be deleted with it, while request 2 keeps its single
        // push.
        assertEquals(0, PushMessage.getPushesByRequest(db, 1).size());
        assertNotNull(RequestsRepository.getRequestById(db, 2));
        assertEquals(1, PushMessage.getPushesByRequest(db, 2).size());
        assertNotNull(RequestsRepository.getRequestById(db, 3));
    }

    @Test
    public void scheduledTasksRunWhenDue() throws Exception {
        CheckMateApp app = CheckMateApp.getInstance();
        GcmNetworkManager tasks = GcmNetworkManager.getInstance(app);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network info is captured before it is nulled, so the same object can be
        // restored later to go back online.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // offline the GCM token cannot be sent: a one-off retry is scheduled; online it sends it, once
        network.setActiveNetworkInfo(null);
        // With no active network the token cannot be uploaded, so registration schedules a one-off
        // retry instead.
        GCMUtils.startRegistration(app);
        Services.runStarted();
        // runScheduledTasks returns how many tasks it ran, so looping until the count is positive
        // waits for the retry to be scheduled and run.
        Wait.until(() -> tasks.runScheduledTasks(app) > 0);
        network.setActiveNetworkInfo(online);
        // Back online, the service the retry started is run, and the test waits until the server
        // holds a push token for the user.
        Services.runStarted();
        Wait.until(() -> server.pushTokenOf(me) != null);
        // A count of zero shows the retry was one-off: nothing stays scheduled after the token is
        // sent.
        assertEquals(0, tasks.runScheduledTasks(app));

        // init's interval schedules the periodic ping: each run pings
        app.onUpdatePingIntervalChanged(3600);
        assertEquals(1, tasks.runScheduledTasks(app));
        Services.runStarted();
        Wait.until(() -> settings.getPingTimestamp() > 0);
        // The second count is still 1, so the ping stays scheduled after it runs, unlike the
        // retry.
        assertEquals(1, tasks.runScheduledTasks(app));
    }

    /** A request the app holds (expiring at expiredOn, 0 = never) with one push of it cached. */
    private static void store(SQLiteDatabase db, long id, long expiredOn) {
        DetailsRequest request = new DetailsRequest();
        request.id = id;
        request.expiredOn = expiredOn;
        request.userInfo = new UserInfo();
        request.userInfo.foundInContacts = false;
        RequestsRepository.insertRequest(request, db);
        PushMessage push = new PushMessage();
        // The push id is built from the request id, so each seeded request gets its own distinct
        // push.
        push.gId = id + "-1";
        push.command = "CHAT_MESSAGE";
        push.requestId = id;
        push.from = "447700900302";
        push.save(db);
    }
}
