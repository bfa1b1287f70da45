/*
 * Two Robolectric tests of the account screen reached from the settings tab, against a stub
 * server. setUp seeds the server with Ann (ME) holding a plumber with a contact, Bob, and one
 * request from Bob that Ann answered with a contact. It then signs Ann in, launches the app and
 * opens "Account", so each test starts on that screen. The first test reads the account's figures
 * while scrolling the list, then changes the city, building each child screen by hand from its
 * captured intent and handing its result back. The second tries deletion first with a wrong number
 * and then with Ann's own number.
 */
package com.pelteza.activities;

import static com.pelteza.testing.SettingsTab.open;
import static com.pelteza.testing.Wait.stepping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.account.city.ChangeCityActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.splash.SplashActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Screens;
import com.pelteza.testing.SettingsTab;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Settings → Account and its delete menu, from the app's start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    static final String ME = "447700900401";

    private StubServer server;
    private CheckMateApp app;
    private Activity account;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        // Ann is signed in with the id the server gives her.
        SettingsTab.signIn(server, ME, server.addUser(ME, "Ann", "447700900402"));
        server.addUser("447700900402", "Bob", ME);
        server.setProfessions(ME, "101,447700900999,Pete Plumber");
        // Bob asked Ann, who answered with a contact
        server.answerWithContact(ME, server.openRequest("447700900402", ME, 101, "Plumber?"), "447700900999", "Pete Plumber");
        account = open(AppStart.launch(server), "Account");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The account's figures from /account/settings/ and its professions by id; the city changed. */
    @Test
    public void accountShowsItsFiguresAndTheCityIsChanged() throws Exception {
        RecyclerView stats = (RecyclerView) account.findViewById(R.id.list);
        stepping(() -> AppStart.visibleTexts(account).containsAll(Arrays.asList("Friends", "1")));
        // Only rows near the scroll position have views, so the list is scrolled before each wait
        // that looks for text further down.
        stats.scrollToPosition(6);
        stepping(() -> AppStart.visibleTexts(account).contains("100%"));
        stats.scrollToPosition(10);
        stepping(() -> AppStart.visibleTexts(account).contains("plumber\n"));
        List<String> shown = AppStart.visibleTexts(account); // Ann answered Bob with a contact
        // The collected texts run top to bottom with each value right after its label, so the
        // value sits at the index after its label.
        assertEquals("0", shown.get(shown.indexOf("Times you got help") + 1));
        assertEquals("1", shown.get(shown.indexOf("People you helped") + 1));
        stats.scrollToPosition(0);
        Screens.pause();

        account.findViewById(R.id.action).performClick();
        Intent change = shadowOf(account).getNextStartedActivityForResult().intent;
        Activity city = Robolectric.buildActivity(ChangeCityActivity.class, change).setup().get();
        // "locate me": the device's position is looked up (/account/city/locate)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        city.findViewById(R.id.locate_button).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // The simulated fix at latitude 51.5, longitude -0.12 has to come back as "London, Greater
        // London".
        shadowOf((LocationManager) city.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        stepping(() -> "London, Greater London".equals(((TextView) city.findViewById(R.id.city_name)).getText().toString()));
        // the city picked from the suggestions instead
        city.findViewById(R.id.country_text).performClick();
        // The country picker's result is answered directly with code "GB", which the suggestions
        // below search within.
        shadowOf(city).receiveResult(shadowOf(city).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("countryCode", "GB").putExtra("name", "United Kingdom"));
        city.findViewById(R.id.city_selector).performClick();
        Intent pick = shadowOf(city).getNextStartedActivityForResult().intent;
        Activity suggestions = Robolectric.buildActivity(CitySuggestionsActivity.class, pick).setup().get();
        ((EditText) suggestions.findViewById(R.id.input_edit_text)).setText("Man");
        RecyclerView list = suggestions.findViewById(R.id.recycler_view);
        stepping(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying the list out at 1000 by 1000 gives it a child view, so
        // getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // The suggestion screen's result intent is passed on to the city screen, as its finish
        // would do.
        shadowOf(city).receiveResult(pick, Activity.RESULT_OK, shadowOf(suggestions).getResultIntent());
        city.findViewById(R.id.save_button).performClick();
        // First the server must record city 2; then the account screen must show the new city with
        // its region and country.
        stepping(() -> server.cityOf(ME) == 2);
        stepping(() -> AppStart.visibleTexts(account).contains("Manchester\nGreater Manchester, GB"));
    }

    /** The account is deleted only for its own phone number; then the app's data are gone and it starts again. */
    @Test
    public void accountIsDeletedForItsOwnPhoneOnly() throws Exception {
        shadowOf(account).clickMenuItem(R.id.action_delete);
        // settle follows the screen the delete menu item opens.
        Activity delete = AppStart.settle(account);
        assertTrue(delete instanceof DeleteAccountActivity);
        EditText phone = (EditText) delete.findViewById(R.id.deleteAccount_phoneNumber_input);
        // "7700900999" does not match the account's phone, so a toast reports the mismatch and the
        // account stays on the server.
        phone.setText("7700900999");
        delete.findViewById(R.id.deleteAccount_delete_btn).performClick();
        Screens.pause();
        assertEquals(app.getString(R.string.dialog_deleteAccount_errorNotMatch), ShadowToast.getTextOfLatestToast());
        assertTrue(server.hasAccount(ME));

        // "7700900401" is ME without its leading "44"; this deletion goes through.
        phone.setText("7700900401");
        delete.findViewById(R.id.deleteAccount_delete_btn).performClick();
        // A null phone in the settings shows that the app's data have been cleared.
        stepping(() -> app.getSettings().getPhone() == null);
        assertFalse(server.hasAccount(ME));
        // After the deletion, the app starts again at the splash screen.
        assertTrue(AppStart.settle(delete) instanceof SplashActivity);
        assertEquals(app.getString(R.string.text_deleteAccount_success), ShadowToast.getTextOfLatestToast());
    }
}
