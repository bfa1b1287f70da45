package com.pelteza.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.PhoneBook;
import com.pelteza.testing.Screens;
import com.pelteza.testing.SignedUpUser;
import com.pelteza.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher leads a signed-up user to the main screen; each of its five tabs opens with its content. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    public static final String ME = "447700900301";
    public static final String BOB = "447911123302";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Ann, who knows a plumber, signed up on this device; Bob, in her phone book, asked her for one. */
    public static void signUp(StubServer server) throws Exception {
        long id = server.addUser(ME, "Ann", BOB);
        server.addUser(BOB, "Bob", ME);
        server.setProfessions(ME, "101,447700900999,Pete Plumber");
        server.setProfessions(BOB, "102,447700900998,Eddie Sparks");
        server.openRequest(BOB, ME, 101, "Do you know a plumber?");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PhoneBook.install("Bob", "+44 7911 123302");
        SignedUpUser.onDevice(server, ME, id);
    }

    /** The launcher started for her: the main screen. */
    public static MainFragmentActivity launchSignedUp(StubServer server) throws Exception {
        Activity front = AppStart.launch(server);
        assertTrue(front.getClass().getName(), front instanceof MainFragmentActivity);
        return (MainFragmentActivity) front;
    }

    /** The view of a tab's page. */
    public static View page(FragmentActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return ((com.pelteza.adapters.MainActivityViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** Runs the main looper and its clock until the page shows this text. */
    public static void waitForText(FragmentActivity main, int tab, String text) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (Screens.find(page(main, tab), text) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("tab " + tab + " does not show " + text);
            }
            Screens.pause();
            Thread.sleep(10);
        }
    }

    @Test
    public void signedUpUserReachesTheFiveTabsEachWithItsContent() throws Exception {
        signUp(server);
        MainFragmentActivity main = launchSignedUp(server);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_layout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        String[] labels = {"Home", "People", "My network", "Messages", "Settings"};
        // home: the network's people and my professions; people: my friends; my network: the categories
        // of what they know; messages: the request to me; settings: my profile
        String[] content = {"Plumber", "Bob", "Home and repairs", "Do you know a plumber?", "Ann"};
        assertEquals(5, tabs.getTabCount());
        for (int tab = 0; tab < 5; tab++) {
            assertNotNull(Screens.find(tabs.getTabAt(tab).getCustomView(), labels[tab]));
            tabs.getTabAt(tab).select();
            assertEquals(tab, pager.getCurrentItem());
            waitForText(main, tab, content[tab]);
        }
        // the unread badge of the messages tab; no review is asked for
        assertNotNull(Screens.find(tabs.getTabAt(MainFragmentActivity.TAB_MESSAGES).getCustomView(), "1"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
