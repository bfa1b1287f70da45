/*
 * Shows a three-page people pager (all, in contacts, others) under a tab strip that can open a
 * search box, and reacts to event-bus events by reloading pages, retitling tabs or toggling a
 * phone-book permission prompt. onCreateView builds the views before registering for events, and
 * onDestroy unregisters and drops the adapter and helper. Opening search saves the current page,
 * collapses the pager to the single all-people page and locks paging here and in the host
 * activity; closing search undoes each step. The three child fragments share one
 * PeopleAdapterHelper whose cache is cleared before every full reload, and picking a person on any
 * page opens the connections screen.
 */
package com.pelteza.people;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.Utils;
import com.pelteza.controls.CheckMateViewPager;
import com.pelteza.controls.tabs.TransparentTextTabs;
import com.pelteza.events.ContactNamesChangedEvent;
import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.events.NoPhoneBookPermissionEvent;
import com.pelteza.events.PeopleUpdatedEvent;
import com.pelteza.events.PhoneBookAccessEvent;
import com.pelteza.fragments.MainBaseFragment;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.people.connections.ConnectionsByPersonActivity;

public class FriendsMainFragment extends MainBaseFragment implements TransparentTextTabs.OnSearchQueryListener, FriendsInContactsFragmentFriends.OnFriendsCountListener {
    TransparentTextTabs tabs;
    PeopleAdapterHelper peopleHelper;
    private PeoplePagerAdapter pagerAdapter;
    private CheckMateViewPager viewPager;
    private TextView permissionText;
    private TextView switchModeButton;
    LinearLayout.LayoutParams viewPagerParams;
    /**
     * Page index saved by onSearchOpened and restored by onSearchClosed; it stays 0 until a search
     * has been opened.
     */
    private int pageBeforeSearch = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_people_main, container, false);
        // Views and adapter are built before registering, so events that arrive after registration
        // find pagerAdapter and permissionText already set.
        initViews(root);
        registerEventBus();
        return root;
    }

    private void initViews(View root) {
        viewPager = (CheckMateViewPager) root.findViewById(R.id.view_pager);
        // A limit of 3 is at least the page count minus one, so all three pages stay attached and
        // keep their lists while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        // This params object is kept and its margins are changed in place on search open and
        // close; the cast requires the pager to sit in a LinearLayout.
        viewPagerParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        permissionText = (TextView) root.findViewById(R.id.permission_text);
        peopleHelper = new PeopleAdapterHelper(getActivity());
        pagerAdapter = new PeoplePagerAdapter(peopleHelper);
        viewPager.setAdapter(pagerAdapter);
        tabs = (TransparentTextTabs) root.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setSearchHint(TX.getString(R.string.cm_tab_search_hint));
        tabs.setListener(this);
        switchModeButton = (TextView) root.findViewById(R.id.switch_mode_button);
        switchModeButton.setText(TX.getString(R.string.cm_action_place));
        // The mode switch button is only wired up in preview mode, and the click handler requires
        // the host activity to be a SwitchModeAwareActivity.
        if (getApp().getSettings().isPreviewMode()) {
            switchModeButton.setVisibility(View.VISIBLE);
            switchModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity returns null once the fragment is detached, so a late click does
                    // nothing.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ((SwitchModeAwareActivity) activity).showSwitchModeDialog();
                    }
                }
            });
        } else {
            switchModeButton.setVisibility(View.GONE);
        }
    }

    public void onEvent(PeopleUpdatedEvent event) {
        // Only events marked as changed reload the pages, and never with a server update; the null
        // check covers events arriving after onDestroy.
        if (event.changed && pagerAdapter != null) {
            pagerAdapter.refreshFragments(false);
        }
    }

    /**
     * The phone number travels under the "text" extra, and the screen slides up from the bottom;
     * getActivity must be non-null here.
     */
    protected void openConnections(long contactId, String name, String phoneNumber) {
        Intent intent = new Intent(getActivity(), ConnectionsByPersonActivity.class);
        intent.putExtra("contactId", contactId);
        intent.putExtra("name", name);
        intent.putExtra("text", phoneNumber);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.nothing);
    }

    @Override
    public void onSearchOpened() {
        ((MainFragmentActivity)getActivity()).disablePaging();
        // The page must be read before jumping to page 0, otherwise 0 would be saved; the count
        // then drops to 1 so only the all-people page is searchable.
        pageBeforeSearch = viewPager.getCurrentItem();
        viewPager.setCurrentItem(0, false);
        pagerAdapter.setSinglePageMode(true);
        viewPager.setPagingEnabled(false);
        // The bottom margin is removed while searching and put back by onSearchClosed.
        viewPagerParams.setMargins(0, 0, 0, 0);
    }

    @Override
    public void onSearchClosed() {
        ((MainFragmentActivity)getActivity()).enablePaging();
        // Single-page mode is turned off before restoring the page, because with a count of 1 the
        // pager would clamp a saved page such as 2 down to 0.
        pagerAdapter.setSinglePageMode(false);
        viewPager.setCurrentItem(pageBeforeSearch, false);
        viewPager.setPagingEnabled(true);
        // restore the bottom margin once the pager has settled back
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200 ms the 48dp bottom margin is reinstated.
                viewPagerParams.setMargins(0, 0, 0, Utils.dpToPx(getActivity(), 48));
            }
        }, 200);
    }

    @Override
    public void onSearchQueryChanged(String searchQuery) {
        // Only the all-people page is filtered, as it is the only page shown during search.
        pagerAdapter.applySearch(searchQuery);
    }

    @Override
    public void onSearchCancelled() {
        // Cancelling does not clear the filter explicitly; it asks the all-people page to refresh
        // its content.
        pagerAdapter.reload();
    }

    @Override
    public void onFriendsCountChanged(int count) {
        // An empty friends-in-contacts list is taken as a sign that the phone book cannot be read,
        // so the prompt is shown; any other count hides it.
        if (count == 0) {
            showPermissionPrompt();
        } else {
            permissionText.setVisibility(View.GONE);
        }
    }

    public void onEvent(LangPackLoadedEvent event) {
        try {
            // A null adapter after onDestroy or a missing tab view raises here; the exception is
            // printed and ignored.
            pagerAdapter.updateTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(PhoneBookAccessEvent event) {
        permissionText.setVisibility(View.GONE);
    }

    public void onEvent(NoPhoneBookPermissionEvent event) {
        showPermissionPrompt();
    }

    public void onEvent(ContactNamesChangedEvent event) {
        try {
            if (pagerAdapter != null) pagerAdapter.refreshFragments(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering follows super.onDestroy; handlers that still run afterwards see a null
        // pagerAdapter, which only some of them check.
        unregisterEventBus();
        pagerAdapter = null;
        peopleHelper.clearCache();
        peopleHelper = null;
    }

    @Override
    public boolean handleBackPressed() {
        // an open search box is closed first and consumes the call
        if (tabs != null && tabs.isSearchOpen()) {
            tabs.closeSearch();
            return true;
        }
        return false;
    }

    private void showPermissionPrompt() {
        // The prompt exists only on Android 6.0 and later, where runtime permissions apply; on
        // older versions it is never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionText.setText(TX.getString(R.string.cm_phone_book_msg));
            permissionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens this app's system settings page in a new task that is kept out of
                        // history and recents; any launch failure is printed and ignored.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getApp().getPackageName(), null));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            permissionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the shared cache, hides the mode switch button and reloads each page without force or
     * append; a null helper or adapter after onDestroy ends in the catch block.
     */
    public void refreshAll() {
        try {
            peopleHelper.clearCache();
            switchModeButton.setVisibility(View.GONE);
            pagerAdapter.allFragment.loadPeople(false, false);
            pagerAdapter.contactsFragment.loadPeople(false, false);
            pagerAdapter.othersFragment.loadPeople(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the three page fragments, created once and returned by getItem, and the tab titles;
     * pageCount ends at 3.
     */
    class PeoplePagerAdapter extends FragmentStatePagerAdapter {

        int pageCount = 0;
        FriendsAllFragment allFragment;
        FriendsInContactsFragmentFriends contactsFragment;
        FriendsOthersFragmentFriends othersFragment;
        private String[] pageTitles;

        private boolean singlePage = false;

        public PeoplePagerAdapter(PeopleAdapterHelper peopleHelper) {
            super(getChildFragmentManager());
            allFragment = FriendsAllFragment.newInstance(peopleHelper);
            pageCount++;
            // The in-contacts page gets this fragment as its friends-count listener, which drives
            // the permission prompt.
            contactsFragment = FriendsInContactsFragmentFriends.newInstance(peopleHelper, FriendsMainFragment.this);
            pageCount++;
            othersFragment = FriendsOthersFragmentFriends.newInstance(peopleHelper);
            pageCount++;
            // One shared listener routes a selection from any page to openConnections.
            PeopleAdapter.OnPersonSelectListener listener = new PeopleAdapter.OnPersonSelectListener() {
                @Override
                public void onPersonSelected(long contactId, String name, String phoneNumber) {
                    openConnections(contactId, name, phoneNumber);
                }
            };
            allFragment.setPersonSelectListener(listener);
            contactsFragment.setPersonSelectListener(listener);
            othersFragment.setPersonSelectListener(listener);
            // Titles are indexed 0 to 2 in the same order as getItem.
            pageTitles = new String[pageCount];
            pageTitles[0] = TX.getString(R.string.cm_people_tab_title_all);
            pageTitles[1] = TX.getString(R.string.cm_people_tab_title_friends);
            pageTitles[2] = TX.getString(R.string.cm_people_tab_title_others);
        }

        public void updateTitles() {
            pageTitles = new String[pageCount];
            pageTitles[0] = TX.getString(R.string.cm_people_tab_title_all);
            pageTitles[1] = TX.getString(R.string.cm_people_tab_title_friends);
            pageTitles[2] = TX.getString(R.string.cm_people_tab_title_others);
            // The new titles are also written straight into the tab views, since the strip does
            // not reread getPageTitle here.
            tabs.getTabTitleView(0).setText(pageTitles[0]);
            tabs.getTabTitleView(1).setText(pageTitles[1]);
            tabs.getTabTitleView(2).setText(pageTitles[2]);
            notifyDataSetChanged();
        }

        public void reload() {
            try {
                allFragment.refreshContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0 : return allFragment;
                case 1 : return contactsFragment;
                case 2 : return othersFragment;
                // Any position outside 0 to 2 falls back to the all-people page.
                default: return allFragment;
            }
        }

        @Override
        public int getCount() {
            // In single-page mode the pager sees one page, so the other two tabs cannot be
            // reached.
            return singlePage ? 1 : pageCount;
        }

        public void refreshFragments(boolean withServerUpdate) {
            // The shared cache is cleared first so each page rebuilds from fresh data; the flag is
            // passed unchanged to every page.
            peopleHelper.clearCache();
            if (allFragment != null) allFragment.reload(withServerUpdate);
            if (contactsFragment != null) contactsFragment.reload(withServerUpdate);
            if (othersFragment != null) othersFragment.reload(withServerUpdate);
        }

        public void applySearch(String query) {
            allFragment.filterPeople(query);
        }

        public void setSinglePageMode(boolean singlePage) {
            this.singlePage = singlePage;
            // The all-people page is refreshed before notifyDataSetChanged so the collapsed or
            // expanded pager shows current content.
            allFragment.refreshContent();
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions above 2 would overflow the array, but getCount never reports more than 3
            // pages.
            return pageTitles[position];
        }
    }
}
