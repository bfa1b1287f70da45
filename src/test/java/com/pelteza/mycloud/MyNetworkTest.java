package com.pelteza.mycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.mycloud.professions.MyNetworkProfessionsActivity;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** The My Network tab and the professions of a category, for a network the server computes from users made for the run. */
@RunWith(RobolectricTestRunner.class)
public class MyNetworkTest {
    static final String ME = "447400111201";
    static final String BOB = "447400111202";
    static final String CAROL = "447400111203";
    static final String DAVE = "447400111204";

    private StubServer server;
    private CheckMateApp app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = CheckMateApp.getInstance();
        long id = server.addUser(ME, "Ann");
        server.addUser(BOB, "Bob", ME, DAVE);
        server.addUser(CAROL, "Carol");
        server.addUser(DAVE, "Dave");
        server.setProfessions(ME, "104,447700900990,Pam Painter");
        server.setProfessions(BOB, "101,447700900991,Pete Plumber", "102,447700900992,Ed Sparks");
        server.setProfessions(CAROL, "101,447700900993,Paul Pipes", "201,447700900994,Dr Tooth");
        server.setProfessions(DAVE, "301,447700900995,Harry Hair");
        // a device that signed up: session, start-up data, and its phone book sent to the server
        app.getSettings().setPhone(ME);
        app.getSettings().setAuthToken(server.tokenOf(ME));
        app.getSettings().setUserId(String.valueOf(id));
        app.getSettings().acceptTerms();
        app.getSettings().markProfileFilled();
        app.getGlobalPresenter().loadRegions();
        Wait.until(() -> ProfessionsStorage.getCategories() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PhoneBook.install("Bob Brown", "+44 7400 111202", "Carol Cole", "+44 7400 111203", "Joe Plumb", "+44 7911 123456");
    }

    /** The phone book goes to the server, the app starts from the launcher and the My Network tab is opened. */
    private View launchToTab() throws Exception {
        app.checkPhoneContacts();
        Wait.until(() -> app.getSettings().getStringOrNull("currentContactsCRC32") != null);
        main = AppStart.launch(server);
        View tiles = openTab(main);
        Wait.stepping(() -> Screens.find(tiles, "Home and repairs") != null);
        return tiles;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the launcher, the tab lists the network's categories with the server's counts, and a tap opens one. */
    @Test
    public void myNetworkShowsTheNetworksCategoriesAndOpensOne() throws Exception {
        View tiles = launchToTab();
        // recommendations per category: Bob's and Carol's plumbers and Bob's electrician; Carol's dentist; Dave's hairdresser
        assertEquals("3", inRow(tiles, "Home and repairs", R.id.members_count_text));
        assertEquals("1", inRow(tiles, "Health", R.id.members_count_text));
        assertEquals("1", inRow(tiles, "Beauty", R.id.members_count_text));
        assertNull(Screens.find(tiles, "Pets"));
        // the counter climbs to the recommendations in the network
        TextView counter = network(main).getView().findViewById(R.id.categoryCount);
        Wait.stepping(() -> "5".contentEquals(counter.getText()));

        Screens.tap(tiles, "Home and repairs");
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(MyNetworkProfessionsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(1, category.getLongExtra("category_id", 0));
        assertEquals("Home and repairs", category.getStringExtra("category_title"));
        assertEquals(3, category.getIntExtra("category_count", 0));
    }

    /** A category's professions; who knows a plumber; asking one; recommending a contact, after which the profession is excluded. */
    @Test
    public void professionsOfACategoryFindAskRecommendAndExclude() throws Exception {
        View tiles = launchToTab();
        Screens.tap(tiles, "Home and repairs");
        Activity professions = Robolectric.buildActivity(MyNetworkProfessionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View root = professions.getWindow().getDecorView();
        Wait.stepping(() -> Screens.find(root, "plumber") != null);
        assertEquals("2", inRow(root, "plumber", R.id.txt_profession_count));
        assertEquals("1", inRow(root, "electrician", R.id.txt_profession_count));
        assertTrue(AppStart.visibleTexts(professions).contains("3 recommendations"));

        // who in the network knows a plumber (/app/search/byprofessionid)
        Screens.tap(root, "plumber");
        Wait.stepping(() -> Screens.find(root, "Bob Brown") != null && Screens.find(root, "Carol Cole") != null);

        // ask Bob: the request with its message is on the server, for Bob to answer
        Screens.row(root, "Bob Brown").findViewById(R.id.request_button).performClick();
        Screens.pause();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.getCustomView()).getChildAt(1)).setText("Need a plumber");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Wait.stepping(() -> inRow(root, "Bob Brown", R.id.request_button).startsWith("Request sent"));
        Cursor sent = DataBaseManager.getInstance().getDatabase().rawQuery("SELECT _id FROM requests", null);
        sent.moveToFirst();
        Map<String, Object> request = server.requestSeenBy(BOB, sent.getLong(0));
        sent.close();
        assertEquals("Need a plumber", request.get("optionalMessage"));
        assertEquals("to", request.get("requestType"));

        // I know a plumber too: recommend Joe from the phone book
        recommend(professions, DialogAction.POSITIVE);
        Intent pick = shadowOf(professions).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(professions).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneBook.picked(3)));
        Wait.stepping(() -> server.professionsOf(ME).size() == 2);
        assertEquals(Arrays.asList("104,447700900990,Pam Painter", "101,447911123456,Joe Plumb"), server.professionsOf(ME));

        // the profession is excluded now: entering one by hand sends nothing
        recommend(professions, DialogAction.NEGATIVE);
        Screens.pause();
        assertEquals(Arrays.asList("104,447700900990,Pam Painter", "101,447911123456,Joe Plumb"), server.professionsOf(ME));
    }

    /** Offline, the tab shows the error; back online, a retry asks again: a network with nobody in it has no categories. */
    @Test
    public void errorIsShownAndRetriedAndAnEmptyNetworkHasNoCategories() throws Exception {
        int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        RecyclerView tiles = (RecyclerView) openTab(main);
        View tab = network(main).getView();
        Wait.stepping(() -> Screens.find(tab, app.getString(R.string.professions_error_internet)) != null);

        server = new StubServer(port).start();
        server.addUser(ME, "Ann");
        app.getSettings().setAuthToken(server.tokenOf(ME));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screens.tap(tab, app.getString(R.string.error_try_again));
        Screens.pause();
        // nobody knows Ann's number and her phone book is empty: the server finds no categories
        assertNull(Screens.find(tab, app.getString(R.string.professions_error_internet)));
        assertTrue(tiles.getAdapter() == null || tiles.getAdapter().getItemCount() == 1);
    }

    /** Opens the info menu of the selected profession, its Exclude, then one choice of the contact dialog. */
    private static void recommend(Activity professions, DialogAction choice) {
        shadowOf(professions).clickMenuItem(R.id.action_info);
        Screens.pause();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.pause();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(choice).performClick();
    }

    private static View openTab(Activity main) {
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_NETWORK).select();
        return network(main).getView().findViewById(R.id.recycler);
    }

    private static MainMyNetworkFragment network(Activity main) {
        for (Fragment f : ((MainFragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMyNetworkFragment) {
                return (MainMyNetworkFragment) f;
            }
        }
        throw new AssertionError("no My Network tab");
    }

    /** The text of a view in the list row that shows this text. */
    private static String inRow(View list, String text, int id) {
        return ((TextView) Screens.row(list, text).findViewById(id)).getText().toString();
    }

}
