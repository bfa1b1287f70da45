package com.pelteza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.AppSettings;
import com.pelteza.app.CheckMateApp;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** From the app's start to the Settings tab's screens, for a user who has signed up on this device. */
public final class SettingsTab {
    private SettingsTab() {
    }

    /** The app holds the session of the user with this phone, as his finished sign-up left it. */
    public static void signIn(StubServer server, String phone, long id) {
        AppSettings settings = CheckMateApp.getInstance().getSettings();
        settings.setPhone(phone);
        settings.setCountry("GB");
        settings.setAuthToken(server.tokenOf(phone));
        settings.setUserId(String.valueOf(id));
        settings.acceptTerms();
    }

    public static void tab(Activity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(index).select();
        Screens.pause();
    }

    /** Selects the Settings tab and taps the row with this title; returns the screen it opens. */
    public static Activity open(Activity main, String title) throws Exception {
        tab(main, MainFragmentActivity.TAB_SETTINGS);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.collapsing_list);
        for (int i = 0; Screens.find(list, title) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.pause();
        }
        Screens.tap(list, title);
        return AppStart.settle(main);
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** An app on the device that answers this intent. */
    public static void install(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
