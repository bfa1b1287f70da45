package com.pelteza.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.account.MainSettingsFragment;
import com.pelteza.adapters.MainActivityViewPagerAdapter;
import com.pelteza.app.Utils;
import com.pelteza.controls.CheckMateViewPager;
import com.pelteza.controls.tabs.TransparentTextTabs;
import com.pelteza.events.CacheUpdatedEvent;
import com.pelteza.home.TutorialDelegate;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.models.ChangeLanguageEvent;
import com.pelteza.models.PushMessage;
import com.pelteza.uiutils.UiUtils;
import com.pelteza.video.VideoDelegate;

/**
 * The main screen: a pager with five tabs (home, people, my network, messages, settings) and the
 * tab bar with icon labels under it. Shows a status line over the home tab until its dashboard
 * arrives, a badge with the number of chats with new messages on the messages tab, and the
 * first-run tutorial after registration.
 * Extras: just_registered (end of a registration path), show_messages (open the messages tab;
 * pushes_count: the grouped notification it came from), from_switch_dialog (preview mode just
 * switched to full mode: the tabs reload).
 */
public class MainFragmentActivity extends SwitchModeAwareActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_PEOPLE = 1;
    public static final int TAB_NETWORK = 2;
    public static final int TAB_MESSAGES = 3;
    public static final int TAB_SETTINGS = 4;

    private static final int GROUPED_NOTIFICATION_ID = 1700;

    /** True while the main screen is started (ChatActivity returns here when it is the task root). */
    public static boolean active = false;

    private CheckMateViewPager viewPager;
    private MainActivityViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView messagesBadge;
    private View messagesLayout;
    private VideoDelegate videoDelegate;
    private boolean messagesVisible = true;
    private boolean launchedFromLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TX.setActivityLayout(this, R.layout.activity_main, getLanguageCode());

        videoDelegate = new VideoDelegate(this);

        messagesLayout = findViewById(R.id.messages_layout);
        TextView messagesText = (TextView) findViewById(R.id.messages_text);
        messagesText.setText(TX.getString(R.string.updating));

        viewPager = (CheckMateViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainActivityViewPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs_layout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });

        Intent intent = getIntent();
        launchedFromLauncher = !intent.getBooleanExtra("just_registered", false)
                && !intent.getBooleanExtra("show_messages", false)
                && !intent.getBooleanExtra("from_switch_dialog", false)
                && intent.getIntExtra("pushes_count", 0) == 0;
        handleIntent(intent);

        if (intent.getBooleanExtra("just_registered", false)) {
            new TutorialDelegate(this, tabLayout).showIfNeeded(this);
            getApp().getSettings().markTutorialShown();
        }
        if (launchedFromLauncher) {
            getApp().getSettings().increaseLaunchCount();
        }

        showMessagesBadge(getApp().getSettings().getInt("home_new_indicator"));
        registerForEvents();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        if (intent.getBooleanExtra("from_switch_dialog", false)) {
            // the account is a full one now: the tabs already shown reload
            pagerAdapter.destroyFragments();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("show_messages", false)) {
            viewPager.setCurrentItem(TAB_MESSAGES, false);
        }
        if (intent.getIntExtra("pushes_count", 0) > 0) {
            // the grouped notification was opened: its pushes are read
            PushMessage.deleteAll(getDatabase());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(GROUPED_NOTIFICATION_ID);
        }
    }

    private void setupTabs() {
        int[] icons = {R.drawable.ic_tab_home, R.drawable.ic_tab_people, R.drawable.ic_tab_network,
                R.drawable.ic_tab_messages, R.drawable.ic_tab_settings};
        int[] labels = {R.string.main_tab_home, R.string.main_tab_people, R.string.main_tab_network,
                R.string.main_tab_messages, R.string.main_tab_settings};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            FrameLayout tabView = new FrameLayout(this);
            View iconLabel = MainScreenUtils.createIconLabelView(this, icons[i], TX.getString(labels[i]));
            tabView.addView(iconLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (i == TAB_MESSAGES) {
                messagesBadge = new TextView(this);
                messagesBadge.setTextColor(Color.WHITE);
                messagesBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                messagesBadge.setGravity(Gravity.CENTER);
                messagesBadge.setBackgroundResource(R.drawable.red_box);
                int padding = Utils.dpToPx(this, 3);
                messagesBadge.setPadding(padding, 0, padding, 0);
                messagesBadge.setVisibility(View.GONE);
                tabView.addView(messagesBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }

    void onTabSelected(int position) {
        pagerAdapter.onPageSelected(position);
        if (position == TAB_NETWORK) {
            // the network's professions and counts are brought up to date (/cloud/categories/updates)
            pagerAdapter.refreshMyNetworkAndHome();
        }
        if (position != TAB_NETWORK) {
            pagerAdapter.stopMyNetwork();
        }
        updateMessagesVisibility();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().updateBadgeCount();
    }

    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterFromEvents();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        int current = viewPager.getCurrentItem();
        Fragment page = pagerAdapter.getItem(current);
        if (page instanceof TransparentTextTabs.OnSearchQueryListener
                && ((TransparentTextTabs.OnSearchQueryListener) page).handleBackPressed()) {
            return;
        }
        if (pagerAdapter.isPageReady(current)) {
            return;
        }
        if (current != TAB_HOME) {
            viewPager.setCurrentItem(TAB_HOME);
            return;
        }
        super.onBackPressed();
    }

    /** The Settings tab's photo sheet starts the gallery, camera and crop from this screen: their results go to the tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment settings = pagerAdapter.getItem(TAB_SETTINGS);
        if (settings instanceof MainSettingsFragment) {
            settings.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(CacheUpdatedEvent event) {
        showMessagesBadge(event.count);
    }

    /** Another language was chosen in the settings: the tabs, whose texts are set when they are made, are made again. */
    @SuppressWarnings("unused")
    public void onEvent(ChangeLanguageEvent event) {
        recreate();
    }

    private void showMessagesBadge(int count) {
        if (messagesBadge == null) {
            return;
        }
        if (count > 0) {
            messagesBadge.setText(String.valueOf(count));
            messagesBadge.setVisibility(View.VISIBLE);
        } else {
            messagesBadge.setVisibility(View.GONE);
        }
    }

    public VideoDelegate getVideoDelegate() {
        return videoDelegate;
    }

    public void selectPeopleTab() {
        viewPager.setCurrentItem(TAB_PEOPLE);
    }

    /** Shows or hides the status line over the home tab (hidden while the home shows its error). */
    public void setMessagesVisible(boolean visible) {
        messagesVisible = visible;
        updateMessagesVisibility();
    }

    /** The home tab shows its data: the status line goes away. */
    public void hideMessages() {
        if (messagesVisible) {
            messagesVisible = false;
            UiUtils.fadeOut(messagesLayout, 300);
        }
    }

    private void updateMessagesVisibility() {
        boolean show = messagesVisible && viewPager.getCurrentItem() == TAB_HOME;
        if (show) {
            messagesLayout.animate().cancel();
            messagesLayout.setAlpha(1f);
        }
        messagesLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** True when the screen was reached by the normal start (not a registration end, push or mode switch). */
    public boolean isLaunchedFromLauncher() {
        return launchedFromLauncher;
    }

    public void disablePaging() {
        viewPager.setPagingEnabled(false);
    }

    public void enablePaging() {
        viewPager.setPagingEnabled(true);
    }
}
