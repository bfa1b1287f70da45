/*
 * Builds and runs the avatar picker dialog. The constructor inflates the layout, wraps it in a
 * MaterialDialog and wires the views. It then starts an AsyncTask that builds the
 * FillProfileDialogAdapter and asks the API for the avatar list. The two results can arrive in
 * either order and meet through the adapter field and the static avatars list. Clicks in the
 * adapter come back through the listener methods, which pass them to the owning activity and then
 * hide the dialog. A failed request shows an error panel whose retry button starts the fetch
 * again.
 */
package com.pelteza.avatarsdialog;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.models.Avatar;

import java.util.List;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.response.GetAvatarListResponse;
import android.support.annotation.NonNull;
import com.afollestad.materialdialogs.DialogAction;

public class AvatarsDialog implements FillProfileDialogAdapter.AvatarsButtonClickListener {

    private SwitchModeAwareActivity activity;
    MaterialDialog dialog;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    private RelativeLayout container;

    FillProfileDialogAdapter adapter;
    boolean profileIncomplete;
    LinearLayout errorLayout;
    private TextView retryButton;
    private TextView errorText;
    private int dialogHeight;
    /**
     * Shared by every instance. It holds the last avatar list received, so an adapter built after
     * the response can still be filled.
     */
    static List<Avatar> avatars;

    public AvatarsDialog(SwitchModeAwareActivity activity) {
        this.activity = activity;

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_avatars, null, false);

        // Builds the dialog around the inflated view and gives it an
        // AvatarsDialog.DismissCallback, which dismisses this dialog when called.
        this.dialog = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .positiveColorRes(2131755073)
                .negativeColorRes(2131755072)
                .titleColorRes(2131755074)
                .contentColorRes(2131755071)
                .negativeText("Cancel")
                .onNegative(new AvatarsDialog.DismissCallback(this))
                .canceledOnTouchOutside(false)
                .autoDismiss(true)
                .customView(view, false).build();

        // Must run before fetchAvatars, which shows progressBar; without it that field would still
        // be null.
        initViews(view);

        fetchAvatars();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Three quarters of the screen height, using integer division. For example, 1920 px gives
        // 1920 - 480 = 1440.
        dialogHeight = height - height / 4;
        container = ((RelativeLayout) view.findViewById(R.id.dialog_container));
        // Fixes the container to that height, so the dialog height does not follow the list
        // contents.
        container.getLayoutParams().height = dialogHeight;


        TextView title = ((TextView) view.findViewById(R.id.titleText));
        title.setText(TX.getString(R.string.manageProfilePhotoDialogTitle));
        title.setTypeface(CheckMateApp.getInstance().getTypeface(Typeface.BOLD));

        progressBar = (ProgressBar) view.findViewById(R.id.avatars_dialog_progress);

        // Three columns, matching the span of 3 that the span lookup returns for full-width rows.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new AvatarsDialog.Spansizelooker(this));

        recyclerView.setLayoutManager(layoutManager);

        errorLayout = (LinearLayout) view.findViewById(R.id.avatars_error_layout);
        retryButton = (TextView) view.findViewById(R.id.avatars_retry_button);
        errorText = (TextView) view.findViewById(R.id.avatars_error_text);

        // Runs in the background, so its adapter may be ready before or after the avatar list
        // arrives.
        loadAvatars(activity);
    }

    private void loadAvatars(CheckMateActivity context) {
        new AvatarsDialog.AdapterLoadTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void fetchAvatars() {
        // Shown here; the callback hides it on success and showError hides it on failure.
        progressBar.setVisibility(View.VISIBLE);
        DefaultApiImpl.getInstance(activity.getApp()).fetchAvatarList(new AvatarsDialog.AvatarListCallback(this));
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        // hide keeps the dialog object, so show can display it again; dismiss below ends it.
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    @Override
    public void onAvatarSelected(long id, Uri imageUri) {
        // All three listener methods pass the click to the activity first and then hide the
        // dialog.
        activity.onAvatarSelected(id, imageUri);

        hide();
    }

    @Override
    public void onActivitySelected(String packageName, boolean fromCamera) {
        activity.onActivitySelected(packageName, fromCamera);

        hide();
    }

    @Override
    public void onDeleteSelected() {
        activity.onDeleteSelected();

        hide();
    }

    public void showError(ApiError error) {
        // A null error or any failure while updating the views is caught and printed, not thrown.
        try {
            String errorMessage;
            // Network failures get a fixed string; other errors show their own message.
            if (error.isNetworkError()) {
                errorMessage = TX.getString(R.string.error_network);
            } else {
                errorMessage = error.getMessage();
            }

            errorText.setText(errorMessage);

            // A new retry listener is set on each error and replaces the previous one.
            retryButton.setOnClickListener(new AvatarsDialog.RetryClickListener(this));

            progressBar.setVisibility(View.GONE);

            errorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /*
     * Builds the FillProfileDialogAdapter off the main thread, where its package-manager queries run,
     * then attaches it to the dialog's RecyclerView on the main thread. It writes the adapter and
     * profileIncomplete straight into the dialog's fields, and applyAdapter later reads them back from
     * there.
     */

    static class AdapterLoadTask extends AsyncTask<Void, Void, FillProfileDialogAdapter> {

        final AvatarsDialog dialog;

        final CheckMateActivity activity;

        AdapterLoadTask(AvatarsDialog dialog, CheckMateActivity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        protected FillProfileDialogAdapter doInBackground(Void... params) {
            return loadAdapterInBackground(params);
        }

        @Override
        protected void onPostExecute(FillProfileDialogAdapter result) {
            applyAdapter(result);
        }

        protected FillProfileDialogAdapter loadAdapterInBackground(Void[] params) {
            dialog.adapter = new FillProfileDialogAdapter(activity, dialog);

            // The flag is the negation of the settings call's result and later decides whether the
            // delete-photo row is added.
            dialog.profileIncomplete = !activity.getApp().getSettings().isCameraRestricted();

            return dialog.adapter;
        }

        protected void applyAdapter(FillProfileDialogAdapter adapter) {
            // Covers a list that arrived before this adapter existed, when the callback could only
            // store it in the static field.
            if (AvatarsDialog.avatars != null) {
                dialog.adapter.setAvatars(AvatarsDialog.avatars);
            }

            dialog.recyclerView.setAdapter(dialog.adapter);
            if (dialog.profileIncomplete) {
                // Added after setAdapter, so the adapter's insertion notice reaches the attached view.
                dialog.adapter.addDeletePhotoButton(activity);
            }
        }
    }

    /*
     * Handles the avatar-list API response for one AvatarsDialog. On success it prepares the images,
     * hides the progress bar, stores the list statically and fills any existing adapter. On failure it
     * shows the error panel.
     */

    static class AvatarListCallback extends BaseCallback<GetAvatarListResponse> {

        final AvatarsDialog dialog;

        AvatarListCallback(AvatarsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onResult(GetAvatarListResponse response) {
            try {
                // If prepareImages throws, the catch leaves the progress bar showing and nothing is
                // stored.
                response.prepareImages();
                if (dialog.progressBar != null) {
                    dialog.progressBar.setVisibility(android.view.View.GONE);
                }
                // Stored even when no adapter exists yet, so AvatarsDialog.AdapterLoadTask can apply
                // it later.
                AvatarsDialog.avatars = response.getAvatars();
                if (dialog.adapter != null) {
                    dialog.adapter.setAvatars(response.getAvatars());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ApiError error) {
            try {
                dialog.showError(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Dismisses the avatar dialog whenever the builder calls this callback, whatever button action it
     * reports.
     */

    static class DismissCallback implements MaterialDialog.SingleButtonCallback {

        final AvatarsDialog dialog;

        DismissCallback(AvatarsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
            // Goes through the outer dialog field, which is assigned once the builder returns, before
            // any click can happen.
            dialog.dialog.dismiss();
        }
    }

    /*
     * Restarts the avatar request from the error panel: it shows the progress bar and hides the error
     * layout until a new result arrives.
     */

    static class RetryClickListener implements View.OnClickListener {

        final AvatarsDialog dialog;

        RetryClickListener(AvatarsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.fetchAvatars();
            dialog.progressBar.setVisibility(View.VISIBLE);
            dialog.errorLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Gives the avatar grid its span sizes: rows the adapter reports as placeholders fill all 3
     * columns, and other rows take one.
     */

    static class Spansizelooker extends GridLayoutManager.SpanSizeLookup {

        final AvatarsDialog dialog;

        Spansizelooker(AvatarsDialog dialog) {
            this.dialog = dialog;
        }

        // Placeholder rows take the whole width of the grid
        @Override
        public int getSpanSize(int pPosition) {
            // Only the null title entry counts as a placeholder. For example, with four activity
            // entries, position 3 spans 3 columns.
            return (dialog.adapter.isPlaceholder(pPosition)) ? 3 : 1;
        }
    }
}
