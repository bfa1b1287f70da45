/*
 * Restarts the avatar request from the error panel: it shows the progress bar and hides the error
 * layout until a new result arrives.
 */
package com.pelteza.avatarsdialog;

import android.view.View;

class AvatarsDialog$RetryClickListener implements View.OnClickListener {

    final AvatarsDialog dialog;

    AvatarsDialog$RetryClickListener(AvatarsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.fetchAvatars();
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.errorLayout.setVisibility(View.GONE);
    }
}
