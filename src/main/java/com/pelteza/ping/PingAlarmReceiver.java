/*
 * Starts PingService whenever the alarm broadcast arrives, and does no other work itself.
 */
package com.pelteza.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PingAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, PingService.class);
		context.startService(serviceIntent);
	}
}
