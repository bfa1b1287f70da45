/*
 * Backs a five-page pager whose fragments are created with the adapter and then always returned
 * from the same fields. Indexes 0 to 4 map to the home, friends, my-network, messages and settings
 * fragments. Besides serving pages, it relays calls from the hosting screen into those fragments.
 * Page changes trigger a refresh or resume photos, cloud updates go to the network fragment, and
 * other methods run refresh-style calls across several fragments.
 */
package com.pelteza.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelteza.account.MainSettingsFragment;
import com.pelteza.events.CloudUpdatedEvent;
import com.pelteza.home.MainHomeFragment;
import com.pelteza.messages.MessagesMainFragment;
import com.pelteza.mycloud.MainMyNetworkFragment;
import com.pelteza.people.FriendsMainFragment;

public class MainActivityViewPagerAdapter extends FragmentPagerAdapter {

    //every fragment initialized
    private MainHomeFragment homeFragment = new MainHomeFragment();
    /**
     * These fields are set when the adapter is built rather than inside getItem, so the helper
     * methods below always have a non-null fragment to call.
     */
    private FriendsMainFragment friendsFragment = new FriendsMainFragment();
    private MainMyNetworkFragment myNetworkFragment = new MainMyNetworkFragment();
    private MessagesMainFragment messagesFragment = new MessagesMainFragment();
    private MainSettingsFragment settingsFragment = new MainSettingsFragment();

    public MainActivityViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Any index outside 0 to 4 matches no case and returns null.
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = homeFragment;
                break;

            case 1:
                fragment = friendsFragment;
                break;

            case 2:
                fragment = myNetworkFragment;
                break;

            case 3:
                fragment = messagesFragment;
                break;

            case 4:
                fragment = settingsFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases handled in getItem and isPageReady.
        return 5;
    }

    /**
     * Returns the isRefreshing state of the fragment on that page, and false for any index outside
     * 0 to 4.
     */
    public boolean isPageReady(int i) {
        switch (i) {
            case 0:
                return homeFragment.isRefreshing();

            case 1:
               return friendsFragment.isRefreshing();

            case 2:
                return myNetworkFragment.isRefreshing();

            case 3:
               return messagesFragment.isRefreshing();

            case 4:
               return settingsFragment.isRefreshing();
        }
        return false;
    }

    public void onCloudUpdated(CloudUpdatedEvent cloudEvent) {

        // Any exception from the network fragment is printed and swallowed, so it never reaches
        // the caller that delivers the event.
        try {
            myNetworkFragment.onEvent(cloudEvent);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Page 2 resumes the network fragment's photos and page 3 refreshes messages. Other pages
     * trigger nothing.
     */
    public void onPageSelected(int position) {
        if (position == 2) {
            reloadMyNetwork();
        } else if (position == 3) {
            messagesFragment.onRefresh();
        }
    }

    public void refreshSettings() {
        settingsFragment.onRefresh();
    }

    /**
     * Besides refreshing messages, this pauses the network fragment and its photos through
     * stopMyNetwork.
     */
    public void refreshMessagesAndNetwork() {
        messagesFragment.onRefresh();
        stopMyNetwork();
    }
    /**
     * Refreshes the network fragment first, then resumes its photos.
     */
    public void refreshMyNetworkAndHome() {
        myNetworkFragment.onRefresh();
        reloadMyNetwork();
    }

    public void reloadMyNetwork() {
        myNetworkFragment.resumePhotos();
    }

    public void stopMyNetwork() {
        if(myNetworkFragment!=null){
            // Calls the fragment's onPause directly before pausing its photos.
            myNetworkFragment.onPause();
            myNetworkFragment.pausePhotos();
      }
    }

    /**
     * Refreshes friends and the settings profile, reloads professions on home and switches
     * messages to full mode. It removes no fragment. Each step has its own try block, so an
     * exception in one still lets the later steps run.
     */
    public void destroyFragments() {

        try {
            if (friendsFragment != null) {
                friendsFragment.refreshAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (settingsFragment != null) {
                settingsFragment.refreshProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (homeFragment != null) {
                homeFragment.reloadProfessions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (messagesFragment != null) {
                messagesFragment.setFullMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
