package com.pelteza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.gcm.GcmListener;
import com.pelteza.gcm.RegistrationIntentService;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.messages.MessagesMainFragment;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22-J24: the chat on a request between two users made for the run, opened from the Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String ANN = "447700900501";
    static final String BOB = "447700900502";

    private StubServer server;
    private CheckMateApp app;
    private long request;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        server.addUser(ANN, "Ann", BOB);
        server.addUser(BOB, "Bob", ANN);
        server.setProfessions(BOB, "101,447700900999,Pete Plumber");
        server.setProfessions(ANN, "102,447700900998,Eve Electrician");
        request = server.openRequest(ANN, BOB, 101, "Do you know a plumber?");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chatShowsSendsAndReceivesMessages() throws Exception {
        server.sendMessage(BOB, request, "Let me look");
        ChatActivity chat = openChat(ANN, "Bob");
        Wait.until(() -> visible(chat, "Let me look"));
        assertTrue(visible(chat, "Do you know a plumber?"));

        // sent: shown at once as pending, then confirmed; the server holds it and Bob's side gets it
        chat.inputEditText.setText("Thanks!");
        chat.findViewById(R.id.send_button).performClick();
        Wait.until(() -> visible(chat, "Thanks!"));
        Wait.until(() -> server.messagesOf(request).contains(ANN + ": Thanks!"));
        assertEquals("Thanks!", server.requestSeenBy(BOB, request).get("lastMessage"));
        assertEquals(2, server.requestSeenBy(BOB, request).get("msgNew"));

        // Bob answers while the chat is open: the push brings it in, and it is marked read
        server.sendMessage(BOB, request, "Pete is great");
        deliverPushes(ANN);
        Wait.until(() -> visible(chat, "Pete is great"));
        Wait.until(() -> Integer.valueOf(0).equals(server.requestSeenBy(ANN, request).get("msgNew")));
    }

    /** Starts the app signed in as this user, opens the Messages tab and taps the chat with this person. */
    private ChatActivity openChat(String phone, String with) throws Exception {
        AppSettings settings = app.getSettings();
        settings.setPhone(phone);
        settings.setAuthToken(server.tokenOf(phone));
        settings.setUserId(String.valueOf(server.userId(phone)));
        settings.setLocationCity(2, "Manchester");
        settings.markProfileFilled();
        settings.markRegistrationPending();
        Activity main = AppStart.launch(server);
        assertTrue(main instanceof MainFragmentActivity);
        registerForPushes();
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_MESSAGES).select();
        View tab = tab((MainFragmentActivity) main);
        Wait.until(() -> Screens.find(tab, with) != null);
        Screens.tap(tab, with);
        Activity chat = AppStart.settle(main);
        assertTrue(chat instanceof ChatActivity);
        return (ChatActivity) chat;
    }

    private static View tab(MainFragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesMainFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no messages tab");
    }

    /** The GCM registration a signed-up user's app made at sign-up: the server has its push token. */
    private void registerForPushes() {
        GCMUtils.startRegistration(app);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (RegistrationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
            }
        }
    }

    /** Delivers the pushes the server queued for this user, as the GCM stand-in does. */
    private void deliverPushes(String phone) throws Exception {
        long id = server.userId(phone);
        Wait.until(() -> server.pushTokenOf(id) != null);
        for (String data : server.takePushes(server.pushTokenOf(id))) {
            Intent intent = new Intent(app, GcmListener.class).putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("data", data);
            Robolectric.buildService(GcmListener.class, intent).create().startCommand(0, 1);
        }
    }

    private static boolean visible(Activity activity, String text) {
        return Screens.find(activity.getWindow().getDecorView(), text) != null;
    }
}
