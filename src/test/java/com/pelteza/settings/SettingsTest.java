/*
 * Checks the Settings tab from the app's start for an account signed in against the stub server.
 * setUp registers Ann, with Bob as a contact, and stores the sign-in before any activity exists.
 * open() launches the main screen on first use and reuses it, returning the activity behind a
 * settings entry chosen by title. The tests cover unblocking users, editing the name and photo
 * through activity results, sound and language settings with the recreated main screen, sharing
 * and the phone-book sync, and the licences and About screens.
 */
package com.pelteza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelteza.testing.SettingsTab.confirm;
import static com.pelteza.testing.SettingsTab.install;
import static com.pelteza.testing.Wait.stepping;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.SettingsTab;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Scanner;

/** The Settings tab (the account screens: activities/AccountScreensTest), from the app's start for a signed-up user, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String ME = "447700900401";
    static final String BOB = "447700900402";

    private StubServer server;
    private CheckMateApp app;
    /**
     * Launched lazily by open, or directly by a test that must seed the server first; open then
     * reuses it for every entry it opens.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // signIn receives Ann's new server id and stores the account on the device before any
        // activity starts.
        SettingsTab.signIn(server, ME, server.addUser(ME, "Ann", BOB));
        server.addUser(BOB, "Bob", ME);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(String title) throws Exception {
        if (main == null) {
            main = AppStart.launch(server);
        }
        return SettingsTab.open(main, title);
    }

    /** The blocked users from /users/blocked; one is unblocked after confirming, one whose account is gone fails. */
    @Test
    public void blockedUsersAreUnblockedAfterConfirming() throws Exception {
        String carol = "447700900403";
        server.addUser(carol, "Carol", ME);
        // Both users have an open request to Ann before she blocks them, so the unblock can later
        // be checked on Bob's request.
        long fromBob = server.openRequest(BOB, ME, 101, "Hi Ann");
        server.openRequest(carol, ME, 101, "Hello Ann");
        server.block(ME, BOB);
        server.block(ME, carol);
        // Launched here rather than through open, so the seeded requests and blocks already exist
        // at start; later calls to open reuse this main screen.
        main = AppStart.launch(server);
        SettingsTab.tab(main, MainFragmentActivity.TAB_MESSAGES);
        stepping(() -> AppStart.visibleTexts(main).contains("Hello Ann"));
        Activity blocked = open("Blocked users");
        stepping(() -> AppStart.visibleTexts(blocked).containsAll(Arrays.asList("Bob", "Carol")));

        // Carol's account is deleted after the list is shown, so her unblock fails with the
        // server's "No such user." error and her row stays.
        server.deleteAccount(carol);
        Screens.tap(blocked.getWindow().getDecorView(), "Carol");
        confirm();
        stepping(() -> "No such user.".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        assertTrue(AppStart.visibleTexts(blocked).contains("Carol"));

        Screens.tap(blocked.getWindow().getDecorView(), "Bob");
        confirm();
        stepping(() -> !AppStart.visibleTexts(blocked).contains("Bob"));
        // Unblocking Bob clears the blocked flag on his earlier request on the server.
        assertEquals(false, server.requestSeenBy(BOB, fromBob).get("blocked"));
    }

    /** The name edited in the header is saved; a gallery photo is uploaded, a preset avatar set and the photo removed. */
    @Test
    public void nameAndPhotoAreChangedInTheSettingsTab() throws Exception {
        // A gallery package that answers GET_CONTENT for images; it appears as the first row of
        // the avatar grid.
        install(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "com.google.android.apps.photos");
        open("Change photo");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collapsing_list);
        EditText name = (EditText) list.findViewById(R.id.input_name);
        // The first click on the edit icon starts editing the header name and the second saves it;
        // the new name must reach both the server and the local setting "user_name".
        list.findViewById(R.id.editIcon).performClick();
        name.setText("Ann Baker");
        list.findViewById(R.id.editIcon).performClick();
        stepping(() -> "Ann Baker".equals(server.userName(ME)) && "Ann Baker".equals(app.getSettings().getString("user_name", null)));

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.avatars_recycler_view);
        stepping(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The gallery row starts a pick for a result, and the pick is answered with a PNG written
        // to the cache directory.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = image(new File(main.getCacheDir(), "picked.png"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A successful pick starts a second activity for a result, the crop. Its EXTRA_OUTPUT Uri
        // names the file the test must write before answering.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(cropped.getPath()));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The upload is done once the server's photo CRC is set and equals the CRC kept in the
        // settings.
        stepping(() -> server.userPhotoCrc(ME) != null && server.userPhotoCrc(ME).equals(app.getSettings().getAvatarCrc()));
        String uploaded = server.userPhotoCrc(ME);

        main.findViewById(R.id.profile_image).performClick();
        // rows: gallery app, "remove photo", the avatars title, then the preset avatars
        stepping(() -> grid.findViewHolderForAdapterPosition(4) != null);
        // Choosing a preset avatar must replace the uploaded photo's CRC on the server and keep
        // the settings in step with it.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        stepping(() -> !uploaded.equals(server.userPhotoCrc(ME)) && server.userPhotoCrc(ME).equals(app.getSettings().getAvatarCrc()));

        main.findViewById(R.id.profile_image).performClick();
        stepping(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is "remove photo", which must clear the CRC both on the server and in the
        // settings.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        stepping(() -> server.userPhotoCrc(ME) == null && app.getSettings().getAvatarCrc() == null);
    }

    /**
     * Writes a 300 by 300 solid blue PNG at quality 100 into the given file and returns it; it
     * serves both as the picked image and as the crop output, which must exist before the result
     * is delivered.
     */
    private static File image(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Basic settings keep the sound choice; the language chosen is downloaded and the screens shown in it. */
    @Test
    public void basicSettingsKeepTheSoundAndChangeTheLanguage() throws Exception {
        // A German pack with only the two strings checked later: the language title after the
        // switch and the settings row on the recreated main screen.
        server.putLangPack("de", ("<resources><string name=\"label_settings_language\">Sprache</string>"
                + "<string name=\"basic_settings\">Grundeinstellungen</string></resources>").getBytes("UTF-8"));
        Activity basic = open("Basic settings");
        // Sound starts enabled, and the checkbox click turns it off at once, with no separate save
        // step.
        assertTrue(app.getSettings().isSoundEnabled());
        basic.findViewById(R.id.checkbox).performClick();
        assertFalse(app.getSettings().isSoundEnabled());
        Screens.tap(basic.getWindow().getDecorView(), "Language");
        Activity languages = AppStart.settle(basic);
        stepping(() -> AppStart.visibleTexts(languages).contains("Deutsch"));
        Screens.tap(languages.getWindow().getDecorView(), "Deutsch");
        stepping(() -> AppStart.visibleTexts(languages).contains("Sprache"));
        // The chosen language is stored both on the server and on the device.
        assertEquals("de", server.langOf(ME));
        assertEquals("de", app.getSettings().getLang());
        // the main screen under it is made again in German
        ActivityController<?> remade = ReflectionHelpers.getField(shadowOf(main), "controller");
        Activity german = (Activity) remade.get();
        SettingsTab.tab(german, MainFragmentActivity.TAB_SETTINGS);
        stepping(() -> AppStart.visibleTexts(german).contains("Grundeinstellungen"));
    }

    /** The share apps send the invitation with its URL; the sync button uploads the phone book. */
    @Test
    public void contactsScreenInvitesAndSyncsThePhoneBook() throws Exception {
        install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.whatsapp");
        // READ_CONTACTS is granted so the app can read the phone book for the sync below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // Numbers are given in spaced international form; the server must receive them as digits
        // only, so "+44 7400 333444" arrives as 447400333444.
        PhoneBook.install("Bob", "+44 7700 900402", "Dan", "+44 7400 333444");
        Activity contacts = open("Contacts");

        ((LinearLayout) contacts.findViewById(R.id.main_icons_container)).getChildAt(0).performClick();
        Intent sent = shadowOf(contacts).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(app.getString(R.string.SHARE_MESSAGE_WITH_URL), sent.getStringExtra(Intent.EXTRA_TEXT));

        // This button starts the phone-book upload that the next line waits for.
        contacts.findViewById(R.id.invite_button).performClick();
        stepping(() -> server.phoneBookOf(ME).contains("447400333444"));
    }

    /** The licences of the libraries the build uses, and the version. */
    @Test
    public void licencesAndAboutAreShown() throws Exception {
        Activity licences = open("Open source licences");
        // The WebView loads a bundled asset, and the asset itself is then read to check that it
        // names the libraries.
        assertEquals("file:///android_asset/licences.html",
                shadowOf((WebView) licences.findViewById(R.id.licenses_WebView)).getLastLoadedUrl());
        // The \A delimiter makes Scanner.next return the whole stream as a single token.
        String html = new Scanner(licences.getAssets().open("licences.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h2>Fresco</h2>") && html.contains("<h2>Retrofit</h2>"));
        // Back returns to the Settings tab, so open can reach the About entry from the same main
        // screen.
        licences.onBackPressed();
        Activity about = open("About");
        assertTrue(AppStart.visibleTexts(about).contains("Version " + app.getVersionName()));
    }
}
