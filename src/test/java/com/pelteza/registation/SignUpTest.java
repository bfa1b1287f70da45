/*
 * Robolectric tests drive the app's sign-up screens against a stub server that is restarted for
 * each test, and check each step's effect both in the app's settings and on the server. setUp
 * fixes the country and makes the same init call the splash screen makes, then waits until the
 * stop word appears in settings, so every test starts with the server settings loaded. The phone
 * tests submit a number through enterPhone, wait for the stored hash, and advance the main looper
 * so that the delayed start of the SMS screen can be read with next(). Later tests return the code
 * by typing it, by a built SMS broadcast or by a link URI. The phone book tests skip all of this
 * by signing in directly with signIn.
 */
package com.pelteza.registation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.activities.CountrySelectionActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.registation.sms.ManualSmsVerificationActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Phone number, country, SMS code, city and the phone book, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The international form the app is expected to store for the national number 7400123456 once
     * the country is GB.
     */
    private static final String PHONE = "447400123456";

    private StubServer server;
    private CheckMateApp app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // GB is set before any screen opens, so the national numbers typed below are formatted and
        // completed with that country's code.
        app.getSettings().setCountry("GB");
        // the server's settings, as the splash screen loads them (SMS stop word, countries)
        app.getApiInterface().init("en", "en", new com.pelteza.api.BaseCallback<com.pelteza.api.response.InitResponse>() {
            @Override
            public void onResult(com.pelteza.api.response.InitResponse result) {
                // Saving the init result is what puts the stop word, among the other server
                // settings, into the app's settings.
                app.saveInitSettings(result);
            }

            @Override
            public void onError(com.pelteza.api.error.ApiError error) {
            }
        });
        // Waiting on the stop word makes the asynchronous init finish before any test begins;
        // onError is empty, so a failed init only leaves this wait unsatisfied.
        Wait.until(() -> app.getSettings().getStringOrNull("smsStopWord") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call removes the next activity start the application recorded, so successive calls
     * consume starts in order; it returns null when none are left.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Moves the paused main looper's clock on by ms and runs whatever falls due, such as the
     * delayed opening of the SMS screen.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The number typed is formatted for the country; step 1 keeps the hash and opens the SMS screen. */
    private Activity enterPhone(String digits) throws Exception {
        // Each call builds a fresh verify screen, so a test that calls this twice checks each
        // number on its own screen.
        Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        EditText phone = verify.findViewById(R.id.phone);
        phone.setText(digits);
        verify.findViewById(R.id.next_button).performClick();
        return verify;
    }

    @Test
    public void phoneIsFormattedValidatedAndRegisteredThenTheSmsScreenOpens() throws Exception {
        // Five digits are too short for GB: the invalid-phone toast is shown, and the null SMS
        // code shows the number was never registered.
        Activity invalid = enterPhone("74001");
        assertEquals(app.getString(R.string.i_invalid_phone), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("4474001"));

        Activity verify = enterPhone("7400123456");
        // The ten typed digits are shown grouped as 4 + 6 by the country's formatting.
        assertEquals("7400 123456", ((TextView) verify.findViewById(R.id.phone)).getText().toString());
        Wait.until(() -> app.getSettings().getHash() != null);
        // The SMS screen is started only after a delay; 3000 ms of looper time is enough for that
        // in these tests.
        advance(3000);
        assertEquals(ManualSmsVerificationActivity.class.getName(), next().getComponent().getClassName());
        // The stored phone is the country code 44 followed by the typed digits.
        assertEquals(PHONE, app.getSettings().getPhone());
        assertNotNull(server.smsCode(PHONE));
    }

    @Test
    public void countryPickerReturnsTheChosenCountryToThePhoneScreen() throws Exception {
        Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        verify.findViewById(R.id.name).performClick();
        // The country picker is started for result, and its intent is replayed below so the result
        // is matched to the same request.
        Intent pick = shadowOf(verify).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.search_edit)).setText("Germ");
        ListView list = picker.findViewById(R.id.countries_list);
        // Idling first lets the search text's filtering run before the list's items are built.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        // Position 0 is taken as the match for the search text.
        shadowOf(list).performItemClick(0);
        shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The chosen country's dialling code appears on the phone screen, and its two-letter code
        // is saved in settings.
        assertEquals("49", ((TextView) verify.findViewById(R.id.phone_code)).getText().toString());
        assertEquals("DE", app.getSettings().getCountry());
    }

    /** A wrong code shows the server's error; the code in an incoming SMS signs the account in. */
    @Test
    public void smsCodeWrongThenFromTheSmsBroadcast() throws Exception {
        enterPhone("7400123456");
        Wait.until(() -> app.getSettings().getHash() != null);
        advance(3000);
        // The SMS screen is built from the intent the app started, so it receives the extras the
        // app put into it.
        Activity sms = Robolectric.buildActivity(ManualSmsVerificationActivity.class, next()).setup().get();

        String code = server.smsCode(PHONE);
        // The wrong code is chosen to differ from the real one, whatever code the server
        // generated.
        String wrong = code.equals("111111") ? "222222" : "111111";
        ((EditText) sms.findViewById(R.id.sms_code_input)).setText(wrong);
        // Real sleeps let the network work on background threads finish, and the looper advances
        // run its callbacks and the screen's delays; two rounds give the reply time to arrive.
        Thread.sleep(500);
        advance(3000);
        Thread.sleep(200);
        advance(3000);
        // A wrong code leaves no token, and the server's error is shown in a dialog.
        assertNull(app.getSettings().getAuthToken());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        Intent smsIntent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The broadcast carries one raw PDU in the pdus extra together with the 3gpp format, the
        // shape the platform's SMS parsing reads.
        smsIntent.putExtra("pdus", new Object[]{deliverPdu("CheckMate", "Your CheckMate code: " + code)});
        smsIntent.putExtra("format", "3gpp");
        // The intent is sent as an ordered broadcast, which is how the platform delivers received
        // SMS.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(smsIntent, null);
        Wait.until(() -> app.getSettings().getAuthToken() != null);
        assertEquals(server.tokenOf(PHONE), app.getSettings().getAuthToken());
    }

    /** The SMS link carries the code; an expired code is sent again and the new one is accepted. */
    @Test
    public void smsLinkAndExpiredCodeReRequested() throws Exception {
        enterPhone("7400123456");
        Wait.until(() -> app.getSettings().getHash() != null);
        advance(3000);
        Intent toSms = next();
        // The hash from step 1 is kept so the test can see when the app asks for a new code.
        String firstHash = app.getSettings().getHash();
        // Codes are expired before the link is opened, so the server refuses the code the link
        // carries and the app has to request another.
        server.expireSmsCodes();
        // The code travels in the link's c parameter.
        toSms.setData(Uri.parse("checkmate://verify?c=" + server.smsCode(PHONE)));
        Robolectric.buildActivity(ManualSmsVerificationActivity.class, toSms).setup().get();
        // Advancing inside the condition keeps the main looper moving while waiting; a changed
        // hash means step 1 ran again.
        Wait.until(() -> {
            advance(100);
            return !firstHash.equals(app.getSettings().getHash());
        });
        advance(3000);

        // The server's code is read again, now for the new hash, and the same intent opens a
        // second SMS screen with it.
        toSms.setData(Uri.parse("checkmate://verify?c=" + server.smsCode(PHONE)));
        Robolectric.buildActivity(ManualSmsVerificationActivity.class, toSms).setup().get();
        Wait.until(() -> app.getSettings().getAuthToken() != null);
        assertEquals(server.tokenOf(PHONE), app.getSettings().getAuthToken());
    }


    /** The language the user has is kept through the sign-up, not turned to English. */
    @Test
    public void theUsersLanguageIsKeptThroughTheSignUp() throws Exception {
        // A non-English language is set before the sign-up, so the test can check that signing in
        // leaves it unchanged.
        app.getSettings().setLang("de");
        enterPhone("7400123456");
        Wait.until(() -> app.getSettings().getHash() != null);
        advance(3000);
        Intent toSms = next();
        toSms.setData(Uri.parse("checkmate://verify?c=" + server.smsCode(PHONE)));
        Robolectric.buildActivity(ManualSmsVerificationActivity.class, toSms).setup().get();
        Wait.until(() -> app.getSettings().getAuthToken() != null);
        assertEquals("de", app.getSettings().getLang());
    }

    /** The phone book goes to the server when it changed, and not again while it is the same. */
    @Test
    public void phoneBookIsUploadedWhenChangedOnly() throws Exception {
        // signIn puts the app straight into the signed-in state, without going through the SMS
        // screens.
        signIn();
        server.addUser("447400111222", "Ann");
        // The contacts permission is granted so the app can read the phone book installed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PhoneBook.install("Ann", "+44 7400 111222", "Bob", "+44 7400 333444");

        // The stored contacts checksum is taken as the sign that the upload finished.
        app.checkPhoneContacts();
        Wait.until(() -> app.getSettings().getStringOrNull("currentContactsCRC32") != null);
        // Numbers reach the server as international digits, without the plus sign or spaces.
        assertEquals(Arrays.asList("447400111222", "447400333444"), server.phoneBookOf(PHONE));

        // A new server user is added but the phone book itself is unchanged, so a second check
        // must not upload again.
        server.addUser("447400555666", "Cid", PHONE);
        app.checkPhoneContacts();
        // The looper advances and the real sleep give a second upload the same chance to happen as
        // the first had; the server must still hold two numbers.
        advance(1000);
        Thread.sleep(500);
        advance(1000);
        assertEquals(2, server.phoneBookOf(PHONE).size());
    }

    /** A contact without a name does not cost the phone book its other contacts. */
    @Test
    public void aContactWithoutANameIsKeptWithTheOthers() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // The null name makes the second contact nameless.
        PhoneBook.install("Ann", "+44 7400 111222", null, "+44 7400 333444");

        app.checkPhoneContacts();
        Wait.until(() -> app.getSettings().getStringOrNull("currentContactsCRC32") != null);
        assertEquals(Arrays.asList("447400111222", "447400333444"), server.phoneBookOf(PHONE));
    }

    private void signIn() throws Exception {
        long id = server.addUser(PHONE, "Me");
        app.getSettings().setAuthToken(server.tokenOf(PHONE));
        app.getSettings().setUserId(String.valueOf(id));
    }

    /** A GSM SMS-DELIVER PDU (UCS-2 text) from a sender, as the radio hands it to the app. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                        // no SMSC
        pdu.write(0x04);                        // SMS-DELIVER
        byte[] address = pack7bit(sender);
        // The address length counts semi-octets of packed 7-bit text, rounded up; for a
        // 9-character sender, (9·7+3)/4 = 66/4 = 16.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);                        // alphanumeric sender
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                        // protocol
        pdu.write(0x08);                        // UCS-2
        // Seven fixed timestamp octets, so the PDU is the same on every run.
        byte[] stamp = {0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        // UTF-16BE gives two bytes per character here, matching the UCS-2 coding declared above;
        // the length octet that follows counts bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static byte[] pack7bit(String s) {
        // The output holds length·7 bits rounded up to whole bytes; 9 characters give (63+7)/8 = 8
        // bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        int bit = 0;
        for (char c : s.toCharArray()) {
            for (int b = 0; b < 7; b++, bit++) {
                // Bits 0 to 6 of each character are written in order from the lowest, filling each
                // output byte from its low bit upward, which is the GSM 7-bit packing order; any
                // higher bits of a character are dropped.
                if ((c >> b & 1) != 0) {
                    out[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        return out;
    }
}
