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
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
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
            ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_SETTINGS).select();
            Screens.pause();
        }
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collapsing_list);
        for (int i = 0; Screens.find(list, title) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.pause();
        }
        Screens.tap(list, title);
        return AppStart.settle(main);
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
        System.out.println("DELETE " + AppStart.visibleTexts(delete) + " " + ShadowToast.getTextOfLatestToast());
        assertTrue(server.tokenOf(ME) != null);

        phone.setText("7700900401");
        delete.findViewById(R.id.deleteAccount_delete_btn).performClick();
        until(() -> app.getSettings().getPhone() == null);
        assertTrue(AppStart.settle(delete) instanceof SplashActivity);
        assertEquals(app.getString(R.string.text_deleteAccount_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void probe() throws Exception {
        for (String t : new String[]{"Basic settings", "Contacts", "Open source licences", "About"}) {
            main = null;
            Activity a = open(t);
            System.out.println("SCREEN " + t + " -> " + a + " " + AppStart.visibleTexts(a));
        }
    }
}
