/*
 * Tests the GCM path. The registration service saves a token locally and sends it to the stub
 * server. Pushes delivered to GcmListener are stored and shown as notifications under id 1700 that
 * open ChatActivity for their request. A push for another user is dropped. A push with minVer 99.0
 * clears the cached pushes and shows an update notification instead. setUp signs the app in as Ann
 * by token and user id, without launching it, and the helpers build a push's "data" JSON and start
 * the listener with it.
 */
package com.pelteza.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.activities.NotificationsActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.chat.ChatActivity;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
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
import org.robolectric.android.controller.ActivityController;

/** The GCM token reaches the server; pushes become notifications, or are dropped by their rules. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    static final String PHONE = "447700900201";

    private StubServer server;
    private CheckMateApp app;
    private long me;
    private long bob;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        me = server.addUser(PHONE, "Ann");
        bob = server.addUser("447700900202", "Bob", PHONE);
        // Only the token and user id are set, which is enough for registration and the listener to
        // act as Ann.
        app.getSettings().setAuthToken(server.tokenOf(PHONE));
        app.getSettings().setUserId(String.valueOf(me));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationSendsTheLocallyMadeTokenToTheServer() throws Exception {
        GCMUtils.startRegistration(app);
        // startRegistration only starts the service; Robolectric does not run it, so the test
        // takes it from the app's shadow and calls handleIntent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

        Wait.until(() -> server.pushTokenOf(me) != null);
        // The token the server holds equals the one saved as "gcm_token" in the "preferences"
        // shared preferences, so the local token is the one sent.
        assertEquals(app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("gcm_token", null),
                server.pushTokenOf(me));
    }

    @Test
    public void aRequestSentToTheUserReachesHisAppAsANotificationThatOpensItsChat() throws Exception {
        server.setProfessions(PHONE, "101,447700900999,Pete Plumber");
        app.getSettings().setPhone(PHONE);
        // Ann's app registered for pushes, as at the end of her sign-up
        GCMUtils.startRegistration(app);
        Services.runStarted();
        Wait.until(() -> server.pushTokenOf(me) != null);

        // Bob asks her (his request goes through the server, which pushes it to her app)
        long id = server.openRequest("447700900202", PHONE, 101, "Do you know a plumber?");
        // Hands the server's queued pushes to the listener; until then nothing reaches the app.
        Services.deliverPushes(server);

        Wait.until(() -> shown(1700) != null);
        Notification n = shown(1700);
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text is the request's title line followed by the question.
        assertEquals("Plumber\nDo you know a plumber?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(id, opens.getLongExtra("request_id", 0));
        // The listener stores the request locally, so the chat can open from the database.
        assertNotNull(RequestsRepository.getRequestById(db(), id));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, opens).setup();
        assertTrue(AppStart.visibleTexts(chat.get()).contains("Bob"));
        // Takes the chat through its lifecycle to the end, so it does not stay alive after the
        // test.
        chat.pause().stop().destroy();
    }

    @Test
    public void chatMessagePushShowsANotificationThatOpensTheChat() throws Exception {
        // Request 55 matches the fixed requestId in every push this class builds.
        cacheRequest(55);
        deliver(push("CHAT_MESSAGE", me, "1.0"));

        Wait.until(() -> shown(1700) != null);
        Notification n = shown(1700);
        assertEquals("Is Tuesday fine?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A sound is set while the sound setting keeps its starting value; the next test turns it
        // off.
        assertNotNull(n.sound);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(55L, opens.getLongExtra("request_id", 0));
        // The message is stored under the push's gId, "55-3".
        assertNotNull(Message.findById(db(), "55-3"));
    }

    /** With the sound switched off in the basic settings a push makes no sound. */
    @Test
    public void aPushMakesNoSoundWithTheSoundSwitchedOff() throws Exception {
        // One click on the settings screen's checkbox turns the sound off before the push arrives.
        Robolectric.buildActivity(NotificationsActivity.class).setup().get().findViewById(R.id.checkbox).performClick();
        cacheRequest(55);
        deliver(push("CHAT_MESSAGE", me, "1.0"));
        Wait.until(() -> shown(1700) != null);
        assertNull(shown(1700).sound);
    }

    @Test
    public void pushesForANewerAppOrAnotherUserAreDropped() throws Exception {
        cacheRequest(55);
        // another user's push: nothing stored, nothing shown
        deliver(push("CHAT_MESSAGE", bob, "1.0"));
        // Runs whatever the listener posted to the main looper, so the absence checks below are
        // not made too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Message.findById(db(), "55-3"));
        assertNull(shown(1700));

        // a push for a newer version: the cached pushes go, an "update the app" notification opens the store
        PushMessage cached = new PushMessage();
        // A cached push for the same request, which the newer-version push must remove.
        cached.gId = "55-1";
        cached.command = "CHAT_MESSAGE";
        cached.requestId = 55;
        cached.from = "447700900202";
        cached.save(db());
        deliver(push("CHAT_MESSAGE", me, "99.0"));
        Wait.until(() -> shown(1700) != null);
        Notification n = shown(1700);
        assertEquals("Update available", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // All cached pushes are gone, and the new push's message was not stored either.
        assertEquals(0, PushMessage.getAll(db()).size());
        assertNull(Message.findById(db(), "55-3"));
    }

    /** A request the app holds (as the requests list stored it), asked by Bob of the signed-in user. */
    private void cacheRequest(long id) {
        // A request of type "to" whose contact is Bob, as the push's userId and fromName name him.
        DetailsRequest request = new DetailsRequest();
        request.id = id;
        request.title = "Plumber";
        request.requestType = "to";
        request.userInfo = new UserInfo();
        request.userInfo.contactId = bob;
        request.userInfo.contactName = "Bob";
        request.userInfo.foundInContacts = false;
        RequestsRepository.insertRequest(request, db());
    }

    /** The bundle's "data" value as the server sends it. */
    private String push(String command, long toId, String minVer) {
        // ts is in seconds; requestId 55 and gId "55-3" are fixed, so the checks look up the same
        // ids.
        return "{\"data\":{\"command\":\"" + command + "\",\"toId\":" + toId + ",\"requestId\":55,\"userId\":" + bob
                + ",\"from\":\"447700900202\",\"fromName\":\"Bob\",\"text\":\"Is Tuesday fine?\",\"lId\":3,\"gId\":\"55-3\",\"ts\":"
                + System.currentTimeMillis() / 1000 + ",\"minVer\":\"" + minVer + "\"}}";
    }

    /** Delivers a push as the GCM stand-in does: the listener service started with the message's extras. */
    private void deliver(String data) {
        // The listener reads the message from the "from" and "data" extras.
        Intent intent = new Intent(app, GcmListener.class).putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("data", data);
        // Runs onStartCommand with flags 0 and start id 1, as the system would for a first start.
        Robolectric.buildService(GcmListener.class, intent).create().startCommand(0, 1);
    }

    private Notification shown(int id) {
        // Returns null while nothing is posted under the id, which the waits above rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private SQLiteDatabase db() {
        // getOrCreate opens the database if the app has not yet done so.
        return DataBaseManager.getOrCreate(app).getDatabase();
    }
}
