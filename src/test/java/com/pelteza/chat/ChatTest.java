package com.pelteza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.gcm.GcmListener;
import com.pelteza.gcm.RegistrationIntentService;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.messages.MessagesMainFragment;
import com.pelteza.models.Message;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;
import com.rockerhieu.emojicon.emoji.People;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The chat on a request between two users made for the run, opened from the Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String ANN = "447700900501";
    static final String BOB = "447700900502";

    private StubServer server;
    private CheckMateApp app;
    private long request;
    private Activity main;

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
        Wait.until(() -> visible(chat, "Do you know a plumber?") && visible(chat, "Let me look"));

        // an emoji from the emoji keyboard joins the typed text
        chat.inputEditText.setText("Thanks!");
        chat.findViewById(R.id.emoji_button).performClick();
        chat.findViewById(R.id.activity_chat).requestLayout(); // the soft keyboard comes up: a new layout
        Screens.pause();
        PopupWindow emojis = shadowOf(app).getLatestPopupWindow();
        assertTrue(emojis.isShowing());
        ViewPager pages = (ViewPager) emojis.getContentView().findViewById(R.id.pager);
        GridView people = (GridView) pages.getChildAt(0); // the page shown first: no emoji used yet, so not the recent ones
        people.getAdapter().getView(0, null, people).performClick();
        String text = "Thanks!" + People.a[0].a();
        assertEquals(text, chat.inputEditText.getText().toString());

        // sent: shown at once as pending, then confirmed; the server holds it and Bob's side gets it
        chat.findViewById(R.id.send_button).performClick();
        Wait.until(() -> visible(chat, text));
        Wait.until(() -> server.messagesOf(request).contains(ANN + ": " + text));
        assertEquals(text, server.requestSeenBy(BOB, request).get("lastMessage"));
        assertEquals(2, server.requestSeenBy(BOB, request).get("msgNew"));

        // Bob answers while the chat is open: the push brings it in, and it is marked read
        server.sendMessage(BOB, request, "Pete is great");
        deliverPushes(ANN);
        Wait.until(() -> visible(chat, "Pete is great"));
        Wait.until(() -> Integer.valueOf(0).equals(server.requestSeenBy(ANN, request).get("msgNew")));
        // the app stores what the server answered (the request marked read, its details) before Bob writes again
        Wait.settled(server);

        // back in the list, a message whose push did not come is fetched by its id when the chat opens again
        server.sendMessage(BOB, request, "Call him on Monday");
        chat.onBackPressed();
        ChatActivity again = openChat(main, "Call him on Monday");
        Wait.until(() -> again.adapter.getItemCount() == 6); // header, first message, four messages
        again.messagesRecycler.scrollToPosition(5);
        assertTrue(visible(again, "Call him on Monday"));
    }

    @Test
    public void aClosedChatIsReopenedAndSendingToAChatTheOtherSideClosedFails() throws Exception {
        server.sendMessage(BOB, request, "Let me look");
        server.closeRequest(ANN, request);
        ChatActivity chat = openChat(ANN, "Bob");
        Wait.until(() -> visible(chat, "You closed this chat. Tap to reopen it."));
        Screens.tap(chat.getWindow().getDecorView(), "You closed this chat. Tap to reopen it.");
        Wait.until(() -> Boolean.FALSE.equals(server.requestSeenBy(BOB, request).get("closed")));
        Wait.until(() -> chat.inputBarLayout.getVisibility() == View.VISIBLE);
        Screens.pause();

        // Bob closes it: the message is refused, its row goes and the chat says so
        server.closeRequest(BOB, request);
        chat.inputEditText.setText("Hello?");
        chat.findViewById(R.id.send_button).performClick();
        Wait.until(() -> visible(chat, "This person closed the chat."));
        assertFalse(visible(chat, "Hello?"));
        assertEquals(Arrays.asList(BOB + ": Let me look"), server.messagesOf(request));
    }

    @Test
    public void answerWithAProfessionalsContactFromThePhoneBook() throws Exception {
        PhoneBook.install("Pete Plumber", "12345");
        ChatActivity chat = openChat(BOB, "Ann");
        shadowOf(chat).clickMenuItem(R.id.action_share);
        button(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PhoneBook.picked(1)));

        // the phone book's number is not valid: the number is to be corrected, an invalid one shows its error
        MaterialDialog check = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check the number", check.getTitleView().getText().toString());
        check.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.invalid_phone_input)).setText("07911 123456");
        check.getActionButton(DialogAction.POSITIVE).performClick();

        // confirmed after the server's check: not on the app, a mobile, so an SMS invitation is offered and sent
        Wait.until(() -> "Pete Plumber".contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
        Wait.until(() -> chat.presenter.phoneChecks.values().iterator().next().phone != null);
        Screens.pause();
        button(DialogAction.POSITIVE).performClick();
        assertEquals("Send an SMS?", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        button(DialogAction.POSITIVE).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+447911123456", sms.getDestinationAddress());
        Wait.until(() -> "Contact sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(chat, "Pete Plumber\n+44 7911 123456"));
        Map<String, Object> seen = server.requestSeenBy(ANN, request);
        assertEquals(Arrays.asList("447911123456", "Pete Plumber", true),
                Arrays.asList(seen.get("contactNumber"), seen.get("contactName"), seen.get("contactNotifiedBySMS")));
    }

    private static View button(DialogAction which) {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which);
    }

    @Test
    public void rateTheContactFromTheRateNotification() throws Exception {
        signIn(ANN);
        server.answerWithContact(BOB, request, "447911123456", "Pete Plumber");
        server.remindToRate(request);
        deliverPushes(ANN);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(notifications).size() == 2); // the contact came, then the reminder to rate it
        // the reminder's second button opens the chat straight into the rating, and the reminder goes
        Notification reminder = shadowOf(notifications).getAllNotifications().stream().filter(n -> n.actions != null).findFirst().get();
        Notification.Action rate = reminder.actions[1];
        Intent[] opens = shadowOf(rate.actionIntent).getSavedIntents();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opens[opens.length - 1]).setup().get();
        assertEquals(1, shadowOf(notifications).size());

        // the star dialog: no star keeps it open; four stars and a review show a pending row, then the final one
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate this professional", dialog.getTitleView().getText().toString());
        ViewGroup body = (ViewGroup) dialog.getCustomView();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Choose a rating first.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pete Plumber", ((TextView) body.getChildAt(0)).getText().toString());
        ((RatingBar) body.getChildAt(1)).setRating(4);
        ((EditText) body.getChildAt(2)).setText("Quick and tidy");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Message row = chat.adapter.messages.get(chat.adapter.messages.size() - 1);
        assertEquals(Message.STATUS_SENDING, row.getStatus());
        Wait.until(() -> row.getStatus() == Message.STATUS_SENT);
        assertTrue(visible(chat, "Pete Plumber\n+44 7911 123456") && visible(chat, "Quick and tidy"));
        Map<String, Object> seen = server.requestSeenBy(BOB, request);
        assertEquals(Arrays.asList(4, "Quick and tidy"), Arrays.asList(seen.get("rating"), seen.get("review")));

        // the rating's ping asks the server for a PING push, on which the app sends its changed phone book
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBook.install("Carl", "+44 7911 123999");
        Wait.until(() -> {
            deliverPushes(ANN);
            return server.phoneBookOf(ANN).contains("447911123999");
        });
    }

    /** Starts the app signed in as this user, opens the Messages tab and taps the chat with this person. */
    private ChatActivity openChat(String phone, String with) throws Exception {
        return openChat(signIn(phone), with);
    }

    private ChatActivity openChat(Activity main, String with) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(0).select();
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_MESSAGES).select();
        View tab = ((MainFragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessagesMainFragment).findFirst().get().getView();
        Wait.until(() -> Screens.find(tab, with) != null);
        Screens.tap(tab, with);
        Activity chat = AppStart.settle(main);
        assertTrue(chat instanceof ChatActivity);
        return (ChatActivity) chat;
    }

    /** Starts the app, from its launcher, signed in as this user (signed up before): the main screen. */
    private Activity signIn(String phone) throws Exception {
        AppSettings settings = app.getSettings();
        settings.setPhone(phone);
        settings.setAuthToken(server.tokenOf(phone));
        settings.setUserId(String.valueOf(server.userId(phone)));
        settings.setLocationCity(2, "Manchester");
        settings.setCountry("GB");
        settings.markProfileFilled();
        settings.markRegistrationPending();
        main = AppStart.launch(server);
        assertTrue(main instanceof MainFragmentActivity);
        registerForPushes();
        Wait.until(() -> server.pushTokenOf(server.userId(phone)) != null);
        return main;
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
        for (String data : server.takePushes(server.pushTokenOf(server.userId(phone)))) {
            Intent intent = new Intent(app, GcmListener.class).putExtra("from", "YOUR_GCM_SENDER_ID").putExtra("data", data);
            Robolectric.buildService(GcmListener.class, intent).create().startCommand(0, 1);
        }
    }

    /** The screen shows this text (in one of its views), once what it lays out and animates has come. */
    private static boolean visible(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return String.join("|", AppStart.visibleTexts(activity)).contains(text);
    }
}
