// Stand-in for Google Play services iid's com.google.android.gms.iid.InstanceIDListenerService (not
// served by any registry): the service base class told when the instance id's tokens must be
// fetched again. Nothing calls onTokenRefresh by itself.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
