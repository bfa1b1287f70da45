/*
 * A three-page message screen: one pager holds the all, outbox and inbox request lists under a tab
 * strip that can also open a search field. One presenter holds the request data, and the pager
 * adapter creates the three child fragments, connects them to the presenter and fills each from it
 * once its view is ready. Opening search shrinks the pager to the single all-list page and
 * restores the previous page when search closes. Event-bus events and the load-more button fan out
 * to whichever children still exist, and a long press opens an options dialog to close or reopen a
 * chat, delete the request or change blocking.
 */
package com.pelteza.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.adapters.InboxOptionsAdapter;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.chat.ChatActivity;
import com.pelteza.controls.CheckMateViewPager;
import com.pelteza.controls.tabs.TransparentTextTabs;
import com.pelteza.events.ExpiredRequestsDeletedEvent;
import com.pelteza.events.LangPackLoadedEvent;
import com.pelteza.events.PeopleUpdatedEvent;
import com.pelteza.events.RequestsPageLoadedEvent;
import com.pelteza.events.UnblockUserEvent;
import com.pelteza.fragments.MainBaseFragment;
import com.pelteza.localization.TX;
import com.pelteza.main.MainFragmentActivity;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the tab strip's search listener and as the load-more and chat-selection listener that
 * every child list receives from the pager adapter.
 */
public class MessagesMainFragment extends MainBaseFragment implements TransparentTextTabs.OnSearchQueryListener,
        RequestsAdapter.LoadMoreButtonListener, RequestsAdapter.OnChatSelectedListener {

    TransparentTextTabs tabs;
    CheckMateViewPager viewPager;
    LinearLayout.LayoutParams viewPagerParams;
    MessagesOutboxFragment outboxFragment;
    MessagesInboxFragment inboxFragment;
    MessagesAllFragment allFragment;
    private InboxPagesAdapter pagesAdapter;
    /**
     * Page index remembered when search opens and restored when it closes; 0 is the all-list page.
     */
    private int savedPage = 0;
    MessagesPresenter presenter;
    private Dialog loadingDialog;
    public static boolean enabled = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968687, container, false);
        // The presenter has to exist before initViews, because the InboxPagesAdapter constructor
        // calls presenter.setViews and reads it in the child callbacks; building it afterwards
        // would throw a NullPointerException.
        presenter = new MessagesPresenter();
        initViews(rootView);
        // Registration comes after the views are built so onEvent handlers find tabs and
        // pagesAdapter set; onDestroy unregisters.
        registerEventBus();
        return rootView;
    }

    private void initViews(View rootView) {
        viewPager = (CheckMateViewPager) rootView.findViewById(R.id.pager_messages_main);
        // With three pages, a limit of 3 keeps every child fragment alive whichever page is
        // current, so the presenter's view references stay attached.
        viewPager.setOffscreenPageLimit(3);
        pagesAdapter = new InboxPagesAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagesAdapter);

        tabs = (TransparentTextTabs) rootView.findViewById(R.id.tabs_messages_main);
        tabs.setViewPager(viewPager);
        tabs.setSearchHint(TX.getString(2131427630));
        tabs.setListener(this);

        // Kept as a live reference so the search callbacks can change the pager's bottom margin in
        // place.
        viewPagerParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();

    }

    @Override
    public void onSearchOpened() {
        ((MainFragmentActivity) getActivity()).disablePaging();
        // The current page is saved, then page 0 is selected before full mode cuts the count to 1,
        // so the one remaining page is the all list that receives the search query.
        savedPage = viewPager.getCurrentItem();
        viewPager.setCurrentItem(0, false);
        pagesAdapter.setFullMode(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // When the bottom bar state is positive, the bottom margin drops to zero during search;
        // onSearchClosed puts back 48dp.
        if (getApp().getSettings().getBottomBarState() > 0) viewPagerParams.setMargins(0, 0, 0, 0);

    }

    @Override
    public void onSearchClosed() {
        ((MainFragmentActivity) getActivity()).enablePaging();
        pagesAdapter.setFullMode(false);
        // The saved page is restored only after full mode is off and the count is 3 again; a saved
        // index of 1 or 2 would not exist in the one-page adapter.
        viewPager.setCurrentItem(savedPage, false);
        // The 48dp bottom margin comes back 200 ms later, and again only when the bottom bar state
        // is positive.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getApp().getSettings().getBottomBarState() > 0)
                    viewPagerParams.setMargins(0, 0, 0, Utils.dpToPx(getActivity(), 48));
            }
        }, 200);
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // Queries reach only the all-list fragment; reload is always false from here.
        pagesAdapter.search(query, false);
    }

    @Override
    public void onSearchCancelled() {
        pagesAdapter.refreshAll();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void showOptionsDialog(final DetailsRequest request) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final String userDisplayName;
            // A contact name wins only when the user was not found in contacts yet a non-empty
            // contact name is stored; otherwise the name comes from Utils using the app's country
            // code.
            if (!request.userInfo.foundInContacts && !TextUtils.isEmpty(request.userInfo.contactName))
                userDisplayName = request.userInfo.contactName;
            else
                userDisplayName = Utils.getRequestDisplayName(activity
                        , getApp().getCountryCode(), request);

            // The adapter chooses which options to list from the blocked and closed flags, and
            // getOptionId maps a clicked row back to its option id.
            final InboxOptionsAdapter adapter = new InboxOptionsAdapter(activity, userDisplayName, request.isUserBlocked(), request.closed,request.closedBy);
            int padding = Utils.dpToPx(getActivity(), 16);
            ListView optionsListView = new ListView(activity);
            optionsListView.setDividerHeight(0);
            optionsListView.setDivider(null);
            optionsListView.setPadding(0, padding, 0, padding);
            optionsListView.setClipToPadding(false);
            optionsListView.setSelector(2130838675);
            optionsListView.setAdapter(adapter);
            final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .theme(Theme.LIGHT)
                    .titleColorRes(2131755074)
                    .contentColorRes(2131755071)
                    .positiveColorRes(2131755073)
                    .negativeColorRes(2131755072)
                    .customView(optionsListView, false)
                    .typeface(getApp().getTypeface(1),
                            getApp().getTypeface(0))
                    .cancelable(true)
                    .build();

            dialog.show();
            optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Option 0 reopens a closed chat or closes an open one, option 1 asks for
                    // confirmation and then deletes the request, and option 2 flips the user's
                    // blocked state. The dialog is cancelled after any click, including ids not
                    // matched here.
                    switch (adapter.getOptionId(position)) {
                        case 0:
                            if (request.closed)
                                presenter.openChat(request);
                            else
                            presenter.closeChat(request);
                            break;
                        case 1:
                            showBlockDialog(request, userDisplayName);
                            break;
                        case 2:
                            if (request.isUserBlocked())
                                presenter.unblockUser(request.getUserId(), userDisplayName);
                            else
                                presenter.blockUser(request.getUserId(), userDisplayName);
                            break;
                    }
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    public void onChatSelected(final DetailsRequest request) {
        // The chat opens 20 ms after selection and only while this fragment still has a view.
        if (getView() != null)
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openChat(request);
                }
            }, 20);
    }

    @Override
    public void onChatLongSelected(DetailsRequest request, int position) {
        showOptionsDialog(request);
    }

    public void openChat(DetailsRequest request) {
        // A null request opens nothing.
        if (request != null) {
            Intent intent = createChatIntent(getActivity(), request);
            startActivity(intent);
        }
    }

    /**
     * The all list first gets the presenter's requests. A non-empty app cache then replaces them
     * as a separate ArrayList, the cache is released and the method returns early. Otherwise
     * preview mode or a non-full presenter shows the empty state, and full mode either starts
     * loading page 0 or, when everything is already loaded, reloads the list.
     */
    final void refreshData() {
        allFragment.onRequestsLoaded(presenter.getRequests());

        if (getApp().hasRequestsCache()) {
            List<DetailsRequest> requests = getApp().getRequestsCache().getCachedRequests();

            if (requests != null && requests.size() > 0) {
                allFragment.onRequestsLoaded(new ArrayList<>(requests));
                getApp().releaseRequestsCache();
                return;
            }
        }
        if (getApp().getSettings().isPreviewMode())
            allFragment.showNoMessages();
        else {

            if (!presenter.isFullMode()) {
                allFragment.showNoMessages();
            } else {
                if (!presenter.isAllRequestsLoaded()) {
                    allFragment.showList();
                    presenter.loadRequests(0);
                } else {
                    allFragment.showList();
                    allFragment.loadRequests();
                }
            }

        }
    }

    @Override
    public boolean handleBackPressed() {
        boolean handled = false;

        if (tabs.isSearchOpen()) {
            tabs.closeSearch();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onLoadMoreClicked(TextView button) {
        // The loading dialog stays up until the RequestsPageLoadedEvent handler dismisses it.
        // Load-more is enabled on all three lists before the presenter fetches more.
        showLoadingDialog();
        allFragment.setLoadMoreEnabled(true);
        inboxFragment.setLoadMoreEnabled(true);
        outboxFragment.setLoadMoreEnabled(true);
        getPresenter().loadMore();
    }

    private void showLoadingDialog() {
        View loadingDialogView = getActivity().getLayoutInflater().inflate(2130968657, null, false);
        ((TextView) loadingDialogView.findViewById(R.id.loading_dialog_text)).setText(TX.getString(2131427780));
        // Each call builds a new dialog and overwrites the field. Being non-cancelable, it closes
        // only through dismissLoadingDialog.
        loadingDialog = new MaterialDialog.Builder(getActivity())
                .customView(loadingDialogView, false)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .build();

        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void showBlockDialog(final DetailsRequest request, final String contactName) {
        // Despite the method name, confirming calls presenter.deleteRequest with the shown name;
        // the negative button only dismisses.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .positiveColorRes(2131755073)
                .negativeColorRes(2131755072)
                .titleColorRes(2131755074)
                .contentColorRes(2131755071)
                .title(TX.getString(2131427776))
                .content(TX.getString(2131427773))
                .positiveText(TX.getString(2131427775))
                .negativeText(TX.getString(2131427774))
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        presenter.deleteRequest(request, contactName);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        dialog.show();
    }

    /**
     * Does nothing when no loading dialog was ever built or when it is already hidden.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void onEvent(PeopleUpdatedEvent event) {
        // Reacts only when the people data changed and every request page is loaded. The inbox
        // redraws through getNoMessagesBitmap while the other two reload their lists, and the null
        // checks cover children cleared in onDestroy.
        if (event.changed && presenter.isAllRequestsLoaded()) {
            if (allFragment != null)
                allFragment.loadRequests();
            if (inboxFragment != null)
                inboxFragment.getNoMessagesBitmap();
            if (outboxFragment != null)
                outboxFragment.loadRequests();
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The presenter is null after onDestroy, so new requests load only while it exists.
        if (presenter != null)
        presenter.loadNewRequests();
        getPresenter().checkExpiredRequests();
    }

    /**
     * Static, so the intent depends only on the context and the request. The user number, ids and
     * friend fields are added only when userInfo is non-null; ChatActivity receives these string
     * keys.
     */
    private static Intent createChatIntent(Context context, DetailsRequest request) {
        String userDisplayName = Utils.getRequestDisplayName(context, CheckMateApp.getInstance().getCountryCode(), request);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("request_id", request.id);
        intent.putExtra("category_id", request.getFieldId());
        intent.putExtra("profession", request.professionTitle);
        intent.putExtra("keyword", request.professionKeyword);
        intent.putExtra("user_name", userDisplayName);

        UserInfo userInfo = request.userInfo;

        if (userInfo != null) {
            intent.putExtra("user_number", userInfo.contact);
            intent.putExtra("user_id", userInfo.contactId);
            intent.putExtra("friend_id", userInfo.friendContactId);
            intent.putExtra("friend_of", userInfo.friendOf);
        }

        return intent;
    }

    /**
     * Settings are re-read first, and only a presenter now in full mode makes the existing
     * children show their lists and starts loading page 0. Any exception is printed and swallowed.
     */
    public void setFullMode() {
        try {

            Log.e("MessagesMainFragment", "setFullMode was called");

            presenter.refreshSettings();
            if (presenter.isFullMode()) {

                if (allFragment != null) {
                    allFragment.showList();
                }
                if (inboxFragment != null) {
                    inboxFragment.showList();
                }
                if (outboxFragment != null) {
                    outboxFragment.showList();
                }

                presenter.loadRequests(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further onEvent calls, which would otherwise reach a presenter
        // about to become null.
        unregisterEventBus();
        // The presenter drops its three view references before it is itself released.
        presenter.setViews(null, null, null);
        presenter = null;
        try {
            allFragment = null;
            inboxFragment = null;
            outboxFragment = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each existing child marks the user as unblocked, passing null and false for the remaining
     * arguments.
     */
    public void onEvent(UnblockUserEvent event) {
        if (allFragment != null)
            allFragment.onUserBlockedChanged(event.getUserId(), false, null, false);
        if (outboxFragment != null) {
            outboxFragment.onUserBlockedChanged(event.getUserId(), false, null, false);
        }
        if (inboxFragment != null) {
            inboxFragment.onUserBlockedChanged(event.getUserId(), false, null, false);
        }
    }

    public void onEvent(ExpiredRequestsDeletedEvent event) {
        // The same expired request ids are removed from each child that still exists.
        if (allFragment != null) allFragment.removeRequestsByIds(event.getIds());
        if (outboxFragment != null) outboxFragment.removeRequestsByIds(event.getIds());
        if (inboxFragment != null) inboxFragment.removeRequestsByIds(event.getIds());
    }

    public void onEvent(LangPackLoadedEvent event) {
        try {
        // Tab titles are rebuilt after a language pack loads; any failure is printed and ignored.
        pagesAdapter.refreshTitles();
    }catch (Exception e) {
        e.printStackTrace();
    }
    }

    public void onEvent(RequestsPageLoadedEvent event) {
        // Keeps the loading dialog up for at least 1.5 seconds after loading started
        long diff = System.currentTimeMillis() - getPresenter().getLoadStartTime();
        // The delay tops the time since loading started up to 1500 ms: a load that began 400 ms
        // ago waits 1100 ms, one that began 2000 ms ago waits 1 ms.
        long delayMillis = 1500L > diff ? 1500L - diff : 1L;
        tabs.postDelayed(new Runnable() {
            @Override
            public void run() {
                // All three children must still exist, or the refresh and the dialog dismissal are
                // skipped.
                if (allFragment == null || outboxFragment == null || inboxFragment == null)
                    return;
                allFragment.loadRequests();
                outboxFragment.loadRequests();
                inboxFragment.getNoMessagesBitmap();
                dismissLoadingDialog();
            }
        }, delayMillis);
    }

    /*
        Adapter for the view pager
     */
    private class InboxPagesAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles by page position: 0 for the all list, 1 for outbox and 2 for inbox, matching
         * getItem.
         */
        private String[] titles = new String[3];
        private boolean fullMode;

        /**
         * The constructor eagerly creates the three children and stores them in the outer fields.
         * Each child's onViewReady callback fills it from the presenter once its view exists, so
         * later presenter updates reach views that have already received the current requests.
         */
        public InboxPagesAdapter(FragmentManager fm) {
            super(fm);
            titles[0] = TX.getString(2131427450);
            titles[1] = TX.getString(2131427452);
            titles[2] = TX.getString(2131427451);

            // Inbox: apply the presenter's date filter and requests, then show the empty state in
            // preview or non-full mode, the list while pages are still loading, or redraw through
            // getNoMessagesBitmap once all are loaded.
            inboxFragment = MessagesInboxFragment.newInstance(new MessagesBaseFragment.MessagesFragmentCallback() {
                @Override
                public void onViewReady() {
                    inboxFragment.filterByDate(presenter.getCalendar());
                    inboxFragment.onRequestsLoaded(presenter.getRequests(), presenter.isAllRequestsLoaded());
                    if (getApp().getSettings().isPreviewMode())
                        inboxFragment.showNoMessages();
                    else {

                        if (!presenter.isFullMode()) {
                            inboxFragment.showNoMessages();
                        } else {
                            if (!presenter.isAllRequestsLoaded()) {
                                inboxFragment.showList();
                            } else {
                                inboxFragment.getNoMessagesBitmap();
                            }
                        }

                    }
                }
            }, MessagesMainFragment.this);
            // Outbox follows the inbox rules, except that once all pages are loaded it reloads its
            // list.
            outboxFragment = MessagesOutboxFragment.newInstance(new MessagesBaseFragment.MessagesFragmentCallback() {
                @Override
                public void onViewReady() {
                    outboxFragment.filterByDate(presenter.getCalendar());
                    outboxFragment.onRequestsLoaded(presenter.getRequests(), presenter.isAllRequestsLoaded());
                    if (getApp().getSettings().isPreviewMode())
                        outboxFragment.showNoMessages();
                    else {
                        if (!presenter.isFullMode()) {
                            outboxFragment.showNoMessages();
                        } else {
                            if (!presenter.isAllRequestsLoaded()) {
                                outboxFragment.showList();
                            } else {
                                outboxFragment.loadRequests();
                            }
                        }

                    }
                }
            }, MessagesMainFragment.this);
            // The all list applies the date filter and then defers to refreshData, which also
            // handles the requests cache.
            allFragment = MessagesAllFragment.newInstance(new MessagesBaseFragment.MessagesFragmentCallback() {
                @Override
                public void onViewReady() {
                    allFragment.filterByDate(presenter.getCalendar());
                    refreshData();
                }
            }, MessagesMainFragment.this);

            inboxFragment.setChatSelectedListener(MessagesMainFragment.this);
            outboxFragment.setChatSelectedListener(MessagesMainFragment.this);
            allFragment.setChatSelectedListener(MessagesMainFragment.this);

            // The presenter takes the views in the order inbox, outbox, all.
            presenter.setViews(inboxFragment, outboxFragment, allFragment);

        }

        /**
         * True, used while searching, collapses the pager to one page, turns off swiping and
         * toggles refresh on the all list; notifyDataSetChanged makes the pager read getCount
         * again.
         */
        public void setFullMode(boolean search) {
            this.fullMode = search;
            allFragment.onRefreshToggled(search);
            viewPager.setPagingEnabled(!search);
            notifyDataSetChanged();
        }

        public void refreshAll() {
            allFragment.refreshList();
        }

        public void search(final String query, final boolean reload) {
            allFragment.setSearchQuery(query, reload);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the all list, 2 to the inbox, and 1 or any other value to the
            // outbox.
            return (position == 2) ? inboxFragment :
                    (position == 0) ? allFragment : outboxFragment;
        }

        @Override
        public int getCount() {
            // In full mode only position 0, the all list, exists.
            return fullMode ? 1 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * New titles go straight into the three tab views as well as the array, because the tab
         * strip does not re-read getPageTitle here.
         */
        public void refreshTitles() {
            titles = new String[3];
            titles[0] = TX.getString(2131427450);
            titles[1] = TX.getString(2131427452);
            titles[2] = TX.getString(2131427451);
            tabs.getTabTitleView(0).setText(titles[0]);
            tabs.getTabTitleView(1).setText(titles[1]);
            tabs.getTabTitleView(2).setText(titles[2]);
            notifyDataSetChanged();

        }
    }
}
