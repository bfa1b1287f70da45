/*
 * Handles a click on an app row. A row with a package name reports that package and its camera
 * flag, while the delete row, which has none, reports a delete request. Listener failures are
 * caught and printed.
 */
package com.pelteza.avatarsdialog;

import android.view.View;

class FillProfileDialogAdapter$ActivityClickListener implements View.OnClickListener {

    final FillProfileDialogAdapter adapter;

    final AvatarActivityInfo info;

    FillProfileDialogAdapter$ActivityClickListener(FillProfileDialogAdapter adapter, AvatarActivityInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        try {
            if (info.packageName != null) {
                adapter.listener.onActivitySelected(info.packageName, info.fromCamera);
            } else {
                adapter.listener.onDeleteSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
