/*
 * Runs after layout to set up the header. It hides the avatar at scale zero around a pivot centred
 * on a 48dp icon, takes the parallax view's height as maxOffset, derives minHeaderTranslation and
 * draws the header for scroll 0.
 */
package com.pelteza.people.connections;

import android.util.Log;

import com.pelteza.app.Utils;
import com.nineoldandroids.view.ViewHelper;

class ConnectionsByPersonHeaderLayoutRunnable implements Runnable {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonHeaderLayoutRunnable(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int mProfileIconSize = Utils.dpToPx(activity, 48);
        int minAvatarOffset = mProfileIconSize / 2;
        ViewHelper.setScaleX(this.activity.avatarView, 0.0F);
        ViewHelper.setScaleY(this.activity.avatarView, 0.0F);
        ViewHelper.setPivotX(this.activity.avatarView, minAvatarOffset);
        ViewHelper.setPivotY(this.activity.avatarView, minAvatarOffset);
        // getHeight is zero until the view is measured, so this must run after layout.
        this.activity.maxOffset = this.activity.parallaxView.getHeight();
        // The status bar height is only part of the layout when it is translucent
        if (this.activity.useTranslucentStatus) {
            // Example without the status bar term: maxOffset 600, toolbarSize 168 and density 2
            // (4dp = 8, 25dp = 50) give -(600 - 168) + 58 = -374.
            this.activity.minHeaderTranslation = -(this.activity.maxOffset - activity.toolbarSize) + Utils.getStatusBarHeight(this.activity) + Utils.dpToPx(this.activity, 4) + Utils.dpToPx(this.activity, 25);
        } else {
            this.activity.minHeaderTranslation = -(this.activity.maxOffset - activity.toolbarSize) + Utils.dpToPx(this.activity, 4) + Utils.dpToPx(this.activity, 25);
        }

        Log.v("minOverlayTransitionY", "minOverlayTransitionY: " + this.activity.minHeaderTranslation);
        this.activity.updateHeader(0);
    }
}
