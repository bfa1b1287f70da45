/*
 * Turns the system airplane-mode broadcast into an AirplaneModeEvent on the default EventBus, so
 * subscribers learn the new on/off state.
 */
package com.pelteza.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelteza.events.AirplaneModeEvent;

import de.greenrobot.event.EventBus;

public class AirplaneModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the "state" extra is read as false, so it reports airplane mode as
        // off.
        boolean enabled = intent.getBooleanExtra("state", false);
        
        EventBus.getDefault().post(new AirplaneModeEvent(enabled));
    }

}
