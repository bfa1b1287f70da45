package com.pelteza.mycloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.mycloud.professions.MyNetworkProfessionsActivity;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyNetworkTest {
    static final String ME = "447400111201";
    static final String BOB = "447400111202";
    static final String CAROL = "447400111203";
    static final String DAVE = "447400111204";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        long id = server.addUser(ME, "Ann", BOB, CAROL);
        server.addUser(BOB, "Bob", ME, DAVE);
        server.addUser(CAROL, "Carol");
        server.addUser(DAVE, "Dave");
        server.setProfessions(ME, "104,447700900990,Pam Painter");
        server.setProfessions(BOB, "101,447700900991,Pete Plumber", "102,447700900992,Ed Sparks");
        server.setProfessions(CAROL, "101,447700900993,Paul Pipes", "201,447700900994,Dr Tooth");
        server.setProfessions(DAVE, "301,447700900995,Harry Hair");
        CheckMateApp app = CheckMateApp.getInstance();
        app.getSettings().setPhone(ME);
        app.getSettings().setAuthToken(server.tokenOf(ME));
        app.getSettings().setUserId(String.valueOf(id));
        app.getSettings().acceptTerms();
        app.getSettings().markProfileFilled();
        app.getGlobalPresenter().loadRegions();
        Wait.until(() -> com.pelteza.data.ProfessionsStorage.getCategories() != null && !com.pelteza.data.ProfessionsStorage.getCategories().isEmpty());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        com.pelteza.testing.PhoneBook.install("Bob Brown", "+44 7400 111202", "Carol Cole", "+44 7400 111203", "Joe Plumb", "+44 7911 123456");
        app.checkPhoneContacts();
        Wait.until(() -> app.getSettings().getStringOrNull("currentContactsCRC32") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        Activity main = AppStart.launch(server);
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(MainFragmentActivity.TAB_NETWORK).select();
        View tiles = network(main).getView().findViewById(R.id.recycler);
        until(() -> Screens.find(tiles, "Home and repairs") != null);
        System.out.println("TEXTS " + AppStart.visibleTexts(main));
        Screens.tap(tiles, "Home and repairs");
        Intent next = shadowOf(main).getNextStartedActivity();
        MyNetworkProfessionsActivity profs = Robolectric.buildActivity(MyNetworkProfessionsActivity.class, next).setup().get();
        View root = profs.getWindow().getDecorView();
        until(() -> Screens.find(root, "plumber") != null);
        System.out.println("PROFS " + AppStart.visibleTexts(profs));
        Screens.tap(root, "plumber");
        for (int i = 0; i < 5; i++) Screens.pause();
        System.out.println("DETAIL0 " + AppStart.visibleTexts(profs) + " adapter " + AppStart.visibleTexts(profs).size() + " " + ((RecyclerView) profs.findViewById(R.id.professions_recycler_view)).getAdapter().getItemCount() + " " + ((RecyclerView) profs.findViewById(R.id.professions_recycler_view)).getChildCount());
        for (int i = 0; i < 5; i++) Screens.pause();
        System.out.println("DETAIL1 " + AppStart.visibleTexts(profs) + " " + ((RecyclerView) profs.findViewById(R.id.professions_recycler_view)).getChildCount());
        RecyclerView rv = (RecyclerView) profs.findViewById(R.id.professions_recycler_view);
        until(() -> rv.getAdapter().getItemCount() > 2);
        for (int i = 0; i < 3; i++) Screens.pause();
        System.out.println("DETAIL2 " + AppStart.visibleTexts(profs) + " " + rv.getChildCount());
        until(() -> Screens.find(root, "Bob Brown") != null);
        System.out.println("DETAIL " + AppStart.visibleTexts(profs));
        View row = Screens.row(root, "Bob Brown");
        row.findViewById(R.id.request_button).performClick();
        Screens.pause();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + AppStart.visibleTexts(profs) + " " + dialog);
        ((EditText) find(dialog.getCustomView(), EditText.class)).setText("Need a plumber");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> ((TextView) Screens.row(root, "Bob Brown").findViewById(R.id.request_button)).getText().toString().startsWith("Request sent"));
        android.database.Cursor c = com.pelteza.data.DataBaseManager.getInstance().getDatabase().rawQuery("SELECT _id FROM requests", null);
        c.moveToFirst();
        System.out.println("REQ " + server.requestSeenBy(BOB, c.getLong(0)));
        c.close();

        shadowOf(profs).clickMenuItem(R.id.action_info);
        Screens.pause();
        System.out.println("INFO " + AppStart.visibleTexts(profs) + ShadowDialog.getLatestDialog());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.pause();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent pick = shadowOf(profs).getNextStartedActivityForResult().intent;
        shadowOf(profs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(com.pelteza.testing.PhoneBook.picked(3)));
        until(() -> server.professionsOf(ME).size() == 2);
        System.out.println("PROFS2 " + server.professionsOf(ME));
    }

    /** Runs the main looper, its clock too (the screens animate and post delayed work), until a condition holds. */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    static MainMyNetworkFragment network(Activity main) {
        for (android.support.v4.app.Fragment f : ((MainFragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMyNetworkFragment) {
                return (MainMyNetworkFragment) f;
            }
        }
        throw new AssertionError("no My Network tab");
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
