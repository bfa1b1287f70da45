/*
 * Relays any received broadcast to the retry service by starting it with the GcmTaskService
 * execute-task action; the incoming intent's contents are not used.
 */
package com.pelteza.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmTaskService;

public class GCMAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentData = new Intent(context, GCMRetryService.class);
        intentData.setAction(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK);
        context.startService(intentData);
    }
}
