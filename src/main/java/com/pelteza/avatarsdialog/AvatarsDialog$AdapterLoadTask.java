/*
 * Builds the FillProfileDialogAdapter off the main thread, where its package-manager queries run,
 * then attaches it to the dialog's RecyclerView on the main thread. It writes the adapter and
 * profileIncomplete straight into the dialog's fields, and applyAdapter later reads them back from
 * there.
 */
package com.pelteza.avatarsdialog;

import android.os.AsyncTask;

import com.pelteza.activities.CheckMateActivity;

class AvatarsDialog$AdapterLoadTask extends AsyncTask<Void, Void, FillProfileDialogAdapter> {

    final AvatarsDialog dialog;

    final CheckMateActivity activity;

    AvatarsDialog$AdapterLoadTask(AvatarsDialog dialog, CheckMateActivity activity) {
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
