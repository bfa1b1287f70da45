/*
 * Follows screen broadcasts: screen off marks the app as not in the foreground, and screen on
 * cancels notification 0 and marks it foreground again.
 */
package com.pelteza.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Static, shared across the process, and true until the first screen-off broadcast arrives.
     */
    public static boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (CheckMateApp.getInstance() != null) {
                CheckMateApp.getInstance().setForeground(false);
            }
            screenOn = false;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (CheckMateApp.getInstance() != null) {
                final NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notManager.cancel(0);
                CheckMateApp.getInstance().setForeground(true);
            }
            screenOn = true;
        }
    }
}
