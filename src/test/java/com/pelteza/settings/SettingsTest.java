package com.pelteza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.account.city.ChangeCityActivity;
import com.pelteza.activities.CitySuggestionsActivity;
import com.pelteza.activities.DeleteAccountActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.splash.SplashActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The Settings tab (J25–J30, J38), from the app's start for a signed-up user, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String ME = "447700900401";
    static final String BOB = "447700900402";

    private StubServer server;
    private CheckMateApp app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        long id = server.addUser(ME, "Ann", BOB);
        server.addUser(BOB, "Bob", ME);
        server.setProfessions(ME, "101,447700900999,Pete Plumber");
        app.getSettings().setPhone(ME);
        app.getSettings().setCountry("GB");
        app.getSettings().setAuthToken(server.tokenOf(ME));
        app.getSettings().setUserId(String.valueOf(id));
        app.getSettings().acceptTerms();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app, selects the Settings tab and taps the row with this title; returns the screen it opens. */
    private Activity open(String title) throws Exception {
        if (main == null) {
            main = AppStart.launch(server);
        }
        tab(MainFragmentActivity.TAB_SETTINGS);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collapsing_list);
        for (int i = 0; Screens.find(list, title) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.pause();
        }
        Screens.tap(list, title);
        return AppStart.settle(main);
    }

    private void tab(int index) {
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(index).select();
        Screens.pause();
    }

    /** Runs the main looper and its clock (the screens post delayed work) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** J26: the account's figures from /account/settings/ and its professions by id; the city changed. */
    @Test
    public void accountShowsItsFiguresAndTheCityIsChanged() throws Exception {
        Activity account = open("Account");
        RecyclerView stats = (RecyclerView) account.findViewById(R.id.list);
        until(() -> AppStart.visibleTexts(account).containsAll(Arrays.asList("Friends", "1")));
        stats.scrollToPosition(10);
        until(() -> AppStart.visibleTexts(account).contains("plumber\n"));
        System.out.println("ACCOUNT " + AppStart.visibleTexts(account));
        stats.scrollToPosition(0);
        Screens.pause();

        account.findViewById(R.id.action).performClick();
        Intent change = shadowOf(account).getNextStartedActivityForResult().intent;
        Activity city = Robolectric.buildActivity(ChangeCityActivity.class, change).setup().get();
        city.findViewById(R.id.country_text).performClick();
        shadowOf(city).receiveResult(shadowOf(city).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("countryCode", "GB").putExtra("name", "United Kingdom"));
        city.findViewById(R.id.city_selector).performClick();
        Intent pick = shadowOf(city).getNextStartedActivityForResult().intent;
        Activity suggestions = Robolectric.buildActivity(CitySuggestionsActivity.class, pick).setup().get();
        ((EditText) suggestions.findViewById(R.id.input_edit_text)).setText("Man");
        RecyclerView list = suggestions.findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        shadowOf(city).receiveResult(pick, Activity.RESULT_OK, shadowOf(suggestions).getResultIntent());
        city.findViewById(R.id.save_button).performClick();
        until(() -> server.cityOf(ME) == 2);
        until(() -> AppStart.visibleTexts(account).contains("Manchester\nGreater Manchester, GB"));
    }

    /** J27: the account is deleted only for its own phone number; then the app's data are gone and it starts again. */
    @Test
    public void accountIsDeletedForItsOwnPhoneOnly() throws Exception {
        Activity account = open("Account");
        shadowOf(account).clickMenuItem(R.id.action_delete);
        Activity delete = AppStart.settle(account);
        assertTrue(delete instanceof DeleteAccountActivity);
        EditText phone = (EditText) delete.findViewById(R.id.deleteAccount_phoneNumber_input);
        phone.setText("7700900999");
        delete.findViewById(R.id.deleteAccount_delete_btn).performClick();
        Screens.pause();
        assertEquals(app.getString(R.string.dialog_deleteAccount_errorNotMatch), ShadowToast.getTextOfLatestToast());
        assertTrue(server.hasAccount(ME));

        phone.setText("7700900401");
        delete.findViewById(R.id.deleteAccount_delete_btn).performClick();
        until(() -> app.getSettings().getPhone() == null);
        assertFalse(server.hasAccount(ME));
        assertTrue(AppStart.settle(delete) instanceof SplashActivity);
        assertEquals(app.getString(R.string.text_deleteAccount_success), ShadowToast.getTextOfLatestToast());
    }

    /** J28: the blocked users from /users/blocked; one is unblocked after confirming, one whose account is gone fails. */
    @Test
    public void blockedUsersAreUnblockedAfterConfirming() throws Exception {
        String carol = "447700900403";
        server.addUser(carol, "Carol", ME);
        long fromBob = server.openRequest(BOB, ME, 101, "Hi Ann");
        server.openRequest(carol, ME, 101, "Hello Ann");
        server.block(ME, BOB);
        server.block(ME, carol);
        main = AppStart.launch(server);
        tab(MainFragmentActivity.TAB_MESSAGES);
        until(() -> AppStart.visibleTexts(main).contains("Hello Ann"));
        Activity blocked = open("Blocked users");
        until(() -> AppStart.visibleTexts(blocked).containsAll(Arrays.asList("Bob", "Carol")));

        server.deleteAccount(carol);
        Screens.tap(blocked.getWindow().getDecorView(), "Carol");
        confirm();
        until(() -> "No such user.".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        assertTrue(AppStart.visibleTexts(blocked).contains("Carol"));

        Screens.tap(blocked.getWindow().getDecorView(), "Bob");
        confirm();
        until(() -> !AppStart.visibleTexts(blocked).contains("Bob"));
        assertEquals(false, server.requestSeenBy(BOB, fromBob).get("blocked"));
    }

    /** J25: the name edited in the header is saved; a gallery photo is uploaded, a preset avatar set and the photo removed. */
    @Test
    public void nameAndPhotoAreChangedInTheSettingsTab() throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.google.android.apps.photos";
        gallery.activityInfo.name = "com.google.android.apps.photos.Picker";
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        gallery.activityInfo.applicationInfo.packageName = "com.google.android.apps.photos";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        open("Change photo");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collapsing_list);
        EditText name = (EditText) list.findViewById(R.id.input_name);
        list.findViewById(R.id.editIcon).performClick();
        name.setText("Ann Baker");
        list.findViewById(R.id.editIcon).performClick();
        until(() -> "Ann Baker".equals(server.userName(ME)));

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.avatars_recycler_view);
        until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = image(new File(main.getCacheDir(), "picked.png"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(cropped.getPath()));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        until(() -> server.userPhotoCrc(ME) != null && server.userPhotoCrc(ME).equals(app.getSettings().getAvatarCrc()));
        String uploaded = server.userPhotoCrc(ME);

        main.findViewById(R.id.profile_image).performClick();
        // rows: gallery app, "remove photo", the avatars title, then the preset avatars
        until(() -> grid.findViewHolderForAdapterPosition(4) != null);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        until(() -> !uploaded.equals(server.userPhotoCrc(ME)) && server.userPhotoCrc(ME).equals(app.getSettings().getAvatarCrc()));

        main.findViewById(R.id.profile_image).performClick();
        until(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        until(() -> server.userPhotoCrc(ME) == null && app.getSettings().getAvatarCrc() == null);
    }

    private static File image(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** J29, J38: basic settings keep the sound choice; the language chosen is downloaded and the screens shown in it. */
    @Test
    public void basicSettingsKeepTheSoundAndChangeTheLanguage() throws Exception {
        server.putLangPack("de", ("<resources><string name=\"label_settings_language\">Sprache</string>"
                + "<string name=\"basic_settings\">Grundeinstellungen</string></resources>").getBytes("UTF-8"));
        Activity basic = open("Basic settings");
        assertTrue(app.getSettings().isSoundEnabled());
        basic.findViewById(R.id.checkbox).performClick();
        assertFalse(app.getSettings().isSoundEnabled());
        Screens.tap(basic.getWindow().getDecorView(), "Language");
        Activity languages = AppStart.settle(basic);
        until(() -> AppStart.visibleTexts(languages).contains("Deutsch"));
        Screens.tap(languages.getWindow().getDecorView(), "Deutsch");
        until(() -> AppStart.visibleTexts(languages).contains("Sprache"));
        assertEquals("de", server.langOf(ME));
        assertEquals("de", app.getSettings().getLang());
    }

    /** J30: the share apps send the invitation with its URL; the sync button uploads the phone book (J31). */
    @Test
    public void contactsScreenInvitesAndSyncsThePhoneBook() throws Exception {
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.whatsapp";
        share.activityInfo.name = "com.whatsapp.ContactPicker";
        share.activityInfo.applicationInfo = new ApplicationInfo();
        share.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PhoneBook.install("Bob", "+44 7700 900402", "Dan", "+44 7400 333444");
        Activity contacts = open("Contacts");

        ((LinearLayout) contacts.findViewById(R.id.main_icons_container)).getChildAt(0).performClick();
        Intent sent = shadowOf(contacts).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(app.getString(R.string.SHARE_MESSAGE_WITH_URL), sent.getStringExtra(Intent.EXTRA_TEXT));

        contacts.findViewById(R.id.invite_button).performClick();
        until(() -> server.phoneBookOf(ME).contains("447400333444"));
    }

    /** J38: the licences of the libraries the build uses, and the version. */
    @Test
    public void licencesAndAboutAreShown() throws Exception {
        Activity licences = open("Open source licences");
        assertEquals("file:///android_asset/licences.html",
                shadowOf((WebView) licences.findViewById(R.id.licenses_WebView)).getLastLoadedUrl());
        String html = new Scanner(licences.getAssets().open("licences.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h2>Fresco</h2>") && html.contains("<h2>Retrofit</h2>"));
        licences.onBackPressed();
        Activity about = open("About");
        assertTrue(AppStart.visibleTexts(about).contains("Version " + app.getVersionName()));
    }
}
