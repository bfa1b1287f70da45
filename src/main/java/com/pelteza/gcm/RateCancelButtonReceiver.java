/*
 * Dismisses the rate-request notification whose id arrives in the broadcast's "notification_id"
 * extra, falling back to 1000 when the extra is missing.
 */
package com.pelteza.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RateCancelButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notification_id",
                1000);
        Log.v("RateButtonReceiver", "onReceive notificationId: " + notificationId);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
