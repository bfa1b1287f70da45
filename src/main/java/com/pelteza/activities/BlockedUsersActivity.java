/*
 * Shows the user's blocked contacts, fetched from the API, and lets the user unblock one after
 * confirming in a dialog. onCreate builds the views and then either shows the empty state at once
 * or calls loadBlockedUsers. A successful load creates the adapter in showBlockedUsers. A tap on a
 * row goes through onUserClicked, showUnblockDialog and unblockUser to updateBlockStatus, which
 * writes the database, removes the row and posts an UnblockUserEvent. The error state and both
 * empty states share errorLayout and messageView.
 */
package com.pelteza.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.adapters.BlockedUsersAdapter;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.BlockUserResponse;
import com.pelteza.api.response.GetBlockedUsersResponse;
import com.pelteza.app.Utils;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.UnblockUserEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.UserInfo;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as the adapter's listener, so onUserClicked and onListEmpty are called back from
 * BlockedUsersAdapter.
 */
public class BlockedUsersActivity extends CheckMateActivity implements BlockedUsersAdapter.OnBlockedUserClickedListener {
    private TextView hintView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView messageView;
    private TextView retryButton;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until showBlockedUsers runs, and updateBlockStatus dereferences it, so unblocking
     * only works after a successful load.
     */
    BlockedUsersAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TX.setActivityLayout(this, R.layout.activity_blocked_users, getLanguageCode());

        initViews();

        // When the settings report zero total requests, the API call is skipped and the empty
        // state is shown directly.
        boolean noRequestsAtAll = getApp().getSettings().getTotalRequests() == 0;
        if (noRequestsAtAll) {
            showNoBlockedUsers();
        } else {
            loadBlockedUsers();
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setTitle(TX.getString(R.string.BLOCKED_USERS));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        hintView = (TextView) findViewById(R.id.hint_view);
        hintView.setText(TX.getString(R.string.TEXT_DELETE_USER_HELP));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        messageView = (TextView) findViewById(R.id.error_message_view);
        messageView.setTypeface(getApp().getTypeface(3));
        retryButton = (TextView) findViewById(R.id.button_retry);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        imageView = (ImageView) findViewById(R.id.image_view);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_right_back, R.anim.slide_out_right_back);
    }

    /**
     * The progress bar is shown before the request, and every outcome (list, empty or error) hides
     * it again; the retry button calls this method again.
     */
    final void loadBlockedUsers() {
        progressBar.setVisibility(View.VISIBLE);
        getApi().getBlockedUsers(new BaseCallback<GetBlockedUsersResponse>() {
            @Override
            public void onResult(GetBlockedUsersResponse response) {
                // A response without results leads to the empty-state message, not to an empty
                // list.
                if (response.hasResults()) {
                    showBlockedUsers(response.blockedUsers);
                } else {
                    showNoBlockedUsers();
                }
            }


            @Override
            public void onError(ApiError error) {
                showError(error);
            }

        });
    }

    private void showBlockedUsers(List<UserInfo> users) {
        adapter = new BlockedUsersAdapter(users, this);
        hintView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);

        // Whether the list scrolls can only be measured after layout, so the check waits for a
        // global layout pass. The footer is shown only when every row fits without scrolling.
        ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
            @Override
            public void run() {
               boolean listScrollable = Utils.isListScrollable(recyclerView);
                Log.v("BlockedUsersActivity", "isListScrollable: " + listScrollable);
                adapter.setShowFooter(!listScrollable);
            }
        });


    }

    private void showError(ApiError error) {
        // Network failures get a localized message, while other errors show the server's message
        // text.
        if (error.isNetworkError()) {
            messageView.setText(TX.getString(R.string.RESUlTS_NETWORK_ERROR));
        } else {
            messageView.setText(error.getMessage());
        }
        retryButton.setText(TX.getString(R.string.BUTTON_RETRY));
        // The listener is set again on each error. Retry hides the error layout before reloading,
        // so the progress bar is what the user sees while the request runs.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                loadBlockedUsers();
            }
        });
        errorLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    // this is not an error, but lets keep it simple
    final void showNoBlockedUsers() {
        // Reuses the error layout with its image but hides the retry button, since there is
        // nothing to retry.
        messageView.setText(TX.getString(R.string.TEXT_NO_CONTACTS));
        imageView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showUnblockDialog(final long userId, final String displayName) {
        // String.replace swaps every "%s" in the template for displayName. This string becomes the
        // dialog content, and the help text becomes its title.
        String title = TX.getString(R.string.TEXT_REPORT_REMOVE_USER).replace("%s", displayName);
        String body = TX.getString(R.string.TEXT_DELETE_USER_HELP_2);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(body)
                .content(title)
                .positiveColorRes(R.color.primary_dark_window)
                .negativeColorRes(com.afollestad.materialdialogs.R.color.md_white_1000)
                .titleColorRes(R.color.progress_bar_color)
                .contentColorRes(2131755071)
                .positiveText(TX.getString(R.string.BUTTON_REMOVE))
                .negativeText(TX.getString(R.string.BUTTON_CANCEL))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The unblock request only starts here; its result arrives later in
                        // unblockUser's callback, after the dialog is already gone.
                        unblockUser(userId);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .build();
        dialog.show();
    }

    private void unblockUser(final long id) {
        getApi().unblockUser(id, new BaseCallback<BlockUserResponse>() {
            @Override
            public void onResult(BlockUserResponse response) {
                // Success means the response reports the user as no longer blocked. The id taken
                // from the response, not the requested one, selects the row to update.
                if (!response.userBlocked) {
                    updateBlockStatus(response.id, response.userBlocked);
                } else {
                    showMessage(TX.getString(R.string.ERROR_INVALID_CONTACT));
                }
            }

            @Override
            public void onError(ApiError error) {
                if (error.isNetworkError()) {
                    handleApiError(error);
                } else if (error.isUserAlreadyUnblocked()) {
                    updateBlockStatus(id, false);
                } else {
                    handleApiError(error);
                }
            }
        });
    }

    private void updateBlockStatus(long userId, boolean blocked) {
        // The database is updated for either value, but the list and the event change only when
        // the user is now unblocked.
        RequestsRepository.updateUserBlocked(DataBaseManager.getInstance().getDatabase(), userId, blocked);
        if (!blocked) {
            adapter.removeUser(userId);
            // After a removal the remaining rows may fit on screen, so the footer check is run
            // again.
            adapter.setShowFooter(!Utils.isListScrollable(recyclerView));
            // Other EventBus subscribers learn of the unblock through this event.
            EventBus.getDefault().post(new UnblockUserEvent(userId));
        }
    }

    @Override
    public void onUserClicked(UserInfo user, String displayName) {
        // The contact's contactId serves as the user id for the unblock request.
        showUnblockDialog(user.contactId, displayName);
    }

    @Override
    public void onListEmpty() {
        // Called when removals empty the adapter. The text is shown without the image, and the
        // hint is made INVISIBLE so it keeps its space in the layout.
        errorLayout.setVisibility(View.VISIBLE);
        messageView.setText(TX.getString(R.string.TEXT_NO_CONTACTS));
        messageView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        hintView.setVisibility(View.INVISIBLE);
    }


}
