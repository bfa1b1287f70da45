// Stand-in for Google Play services gcm's com.google.android.gms.gcm.GcmListenerService (not served
// by any registry): the service base class that receives push messages. Nothing arrives from
// outside; the code that delivers a push (a test, or the stub server through the start) either
// calls onMessageReceived directly or starts the service with an intent whose extras are the
// message data and whose "from" extra is the sender.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            onMessageReceived(data.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
