package com.pelteza.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentData = new Intent(context, GCMRetryService.class);
        context.startService(intentData);
    }
}
